/*
 * Generic one-way conversion from a value of type F to type T.
 */
package ru.wellalix.ceoboard.ui.widget.chips.abstracts;

public interface Converter<F, T> {
    T convert(F from);
}
