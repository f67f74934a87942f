// Stand-in for the host's comment service, which no registry serves; the project only holds it.
package com.ralnoro.svcs.comments.client;

public interface CommentServiceInterface {
}
