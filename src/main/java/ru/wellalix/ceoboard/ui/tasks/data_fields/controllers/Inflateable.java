/*
 * Contract for objects that inflate their own view and attach it to a given container.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.controllers;

import android.view.LayoutInflater;
import android.view.ViewGroup;

public interface Inflateable {
    void inflate(LayoutInflater inflater, ViewGroup container);
}
