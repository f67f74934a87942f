/*
 * Gives static access to this package's "Resources" bundle through one shared instance. Every call
 * forwards to the RBBase lookup methods, optionally with a locale.
 */
package com.ralnoro.dcm.workflow.persistence;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 *  <br /><hr /><br />
 *  Description: <font size="-1">
 * Resource Bundle for this package
 * </font>
 *  <br /><br />
 *  <hr /> 
 */

public final class RB extends RBBase {
  private static RB rb = new RB();

  public RB() {
    super("Resources");
  }

  /**
   * The two keys are joined with no separator, so classKey "Dao." and subKey "error" look up
   * "Dao.error".
   */
  public static String getStringResource(String classKey, String subKey) {
    return rb._getStringResource(classKey + subKey);
  }

  public static String getStringResource(String classKey, String subKey, Locale locale) {
    return rb._getStringResource(classKey + subKey, locale);
  }

  public static String getStringResource(String key) {
    return rb._getStringResource(key);
  }

  public static String getStringResource(String key, Locale locale) {
    return rb._getStringResource(key, locale);
  }

  public static ResourceBundle getResources() {
    return rb._getResources();
  }
}
