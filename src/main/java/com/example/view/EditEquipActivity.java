/*
 * Declares an empty class with no members and no Android base class.
 */
package com.example.view;

public class EditEquipActivity {

}
