package com.yy.yyudbsec.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * This class is meant to receive notifications about possible result points.
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {

  /**
   * Set once in the constructor and never reassigned.
   */
  private final ViewfinderView viewfinderView;

  public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
    this.viewfinderView = viewfinderView;
  }

  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
  }

}
