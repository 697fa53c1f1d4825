// Stand-in for AndroidAutoSize me.jessyan.autosize.unit.Subunits (not served).
package me.jessyan.autosize.unit;

public enum Subunits {
    PT
}
