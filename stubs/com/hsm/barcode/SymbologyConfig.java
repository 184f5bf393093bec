// Stand-in for the imager SDK's SymbologyConfig: a symbology id, b mask of the fields to apply
// (1 flags, 2 min length, 4 max length), c flags, d min length, e max length.
package com.hsm.barcode;

public class SymbologyConfig {
    public int a;
    public int b;
    public int c;
    public int d;
    public int e;
}
