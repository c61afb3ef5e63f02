/*
 * Empty marker event. PanelMainPresenter reloads its report when one reaches it on the bus.
 */
package ru.wellalix.ceoboard.ui.reports.panel;

public class PanelUpdateEvent {}
