package me.dm7.barcodescanner.zxing;

public final class R {

  public static final class attr {
    public static final int shouldScaleToFill = 2130969305;
  }

  public static final class color {
    public static final int viewfinder_border = 2131100350;
    public static final int viewfinder_laser = 2131100351;
    public static final int viewfinder_mask = 2131100352;
  }

  public static final class integer {
    public static final int viewfinder_border_length = 2131427347;
    public static final int viewfinder_border_width = 2131427348;
  }

  public static final class styleable {
    public static final int[] BarcodeScannerView = { 0x7f0402d9 /*attr.shouldScaleToFill*/ };
    public static final int BarcodeScannerView_shouldScaleToFill = 0;
  }
}
