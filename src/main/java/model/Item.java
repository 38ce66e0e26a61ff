package model;

/** An entry of an item list. */
public class Item {
}
