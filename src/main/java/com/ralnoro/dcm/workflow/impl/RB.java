package com.ralnoro.dcm.workflow.impl;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 *  <br /><hr /><br />
 *  Description: <font size="-1">
 * <i>The Class RB..</i>
 * </font>
 *  <br /><br />
 *  <hr /> 
 */

public final class RB extends RBBase {
  /**
   * One shared instance is created when the class loads, and every static getter delegates to it.
   */
  private static RB rb = new RB();

  /**
   * Constructor for RB..
   */
  public RB() {
    // Passes "Resources" to RBBase as the bundle name.
    super("Resources");
  }

  /**
   * Gets the string resource..
   * @param classKey the class key..
   * @param subKey the sub key..
   * @return the string resource..
   */
  public static String getStringResource(String classKey, String subKey) {
    // The key is plain concatenation with no separator added. For example, classKey "Foo." and
    // subKey "title" look up "Foo.title".
    return rb._getStringResource(classKey + subKey);
  }

  /**
   * Gets the string resource..
   * @param classKey the class key..
   * @param subKey the sub key..
   * @param locale the locale..
   * @return the string resource..
   */
  public static String getStringResource(String classKey, String subKey, Locale locale) {
    // Builds the same concatenated key but resolves it for the given locale.
    return rb._getStringResource(classKey + subKey, locale);
  }

  /**
   * Gets the string resource..
   * @param key the key..
   * @return the string resource..
   */
  public static String getStringResource(String key) {
    return rb._getStringResource(key);
  }

  /**
   * Gets the string resource..
   * @param key the key..
   * @param locale the locale..
   * @return the string resource..
   */
  public static String getStringResource(String key, Locale locale) {
    return rb._getStringResource(key, locale);
  }

  /**
   * Gets the resources..
   * @return the resources..
   */
  public static ResourceBundle getResources() {
    return rb._getResources();
  }
}
