// Stand-in for the host's streaming service, which no registry serves; the project only holds it.
package com.ralnoro.svcs.content.streaming.client;

public interface StreamService {
}
