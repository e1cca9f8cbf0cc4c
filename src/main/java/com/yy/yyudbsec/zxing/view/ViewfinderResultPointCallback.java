package com.yy.yyudbsec.zxing.view;

import com.google.a.p;
import com.google.a.q;

/**
 * This class is meant to receive notifications about possible result points.
 */
public final class ViewfinderResultPointCallback implements q {

  /**
   * Set once in the constructor and never reassigned.
   */
  private final ViewfinderView viewfinderView;

  public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
    this.viewfinderView = viewfinderView;
  }

  @Override
  public void foundPossibleResultPoint(p point) {
  }

}
