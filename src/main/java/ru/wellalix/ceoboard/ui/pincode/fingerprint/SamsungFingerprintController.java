/*
 * Empty class: it declares no members and implements no interface.
 */
package ru.wellalix.ceoboard.ui.pincode.fingerprint;

public class SamsungFingerprintController {
}
