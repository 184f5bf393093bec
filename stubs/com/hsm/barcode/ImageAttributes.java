// Stand-in for the imager SDK's ImageAttributes, which the last-image call takes.
package com.hsm.barcode;

public class ImageAttributes {
}
