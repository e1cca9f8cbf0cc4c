package com.yy.yyudbsec.widget.interf;

/**
 * A view that can slide its content left or right.
 */
public interface ISlidable {
	
	public void smoothScrollTo(int x, int y);
	
	public void smoothScrollBy(int dx, int dy);

	public void resetSlide();

	public void onMoveMotion(float startX, float overScrollPixels);

	public void onEndMotion(float velocityX);

	public void slideToMaxSize();
}
