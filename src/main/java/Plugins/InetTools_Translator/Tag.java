/*
 * Declares an empty interface with no methods or constants.
 */
package Plugins.InetTools_Translator;

public interface Tag {}
