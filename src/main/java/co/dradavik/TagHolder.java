/*
 * Holds only a log tag string built from the class name.
 */
package co.dradavik;

class TagHolder {
    final String tag = "Acme_" + TagHolder.class.getSimpleName();
}
