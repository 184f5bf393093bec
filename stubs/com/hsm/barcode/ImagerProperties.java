// Stand-in for the imager SDK's ImagerProperties: a rows, b columns, c engine id, d aimer type,
// e optics.
package com.hsm.barcode;

public class ImagerProperties {
    public int a;
    public int b;
    public int c;
    public int d;
    public int e;
}
