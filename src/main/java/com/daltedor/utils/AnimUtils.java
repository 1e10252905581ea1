/*
 * Static helpers that run 900 ms view animations which hold their end state through setFillAfter.
 * Each one-argument method delegates with a zero start offset. The rotations pivot on the view's
 * centre, and the fades run between fully transparent and fully opaque.
 */
package com.daltedor.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;

public class AnimUtils {
	
	/***
	 * 将字段竖直旋转
	 * @param view 需进行动画的字段
	 */
	public static void startAnimOut(View view){
		// Rotates from 90 degrees back to 0, so a view turned edge-on swings into place.
		startAnimOut(view, 0);
	} 
	/**
	 * 将字段延迟offset旋转
	 * @param view 需进行动画的字段
	 * @param offset 延迟offset
	 */
	public static void startAnimOut(View view,long offset){
		//延规定的中心点旋转
		RotateAnimation rotateAnim = new RotateAnimation(90, 0, view.getWidth()/2, view.getHeight()/2);
		//设置时间
		rotateAnim.setDuration(900);
		//动画到结束部位停留
		rotateAnim.setFillAfter(true);
		//设置旋转延迟时间
		rotateAnim.setStartOffset(offset);
		//使字段执行旋转动画
		view.startAnimation(rotateAnim);
	}
	/**
	 * 将字段逆着竖直旋转
	 * @param view 需进行动画的字段
	 */
	public static void startAnimIn(View view){
		startAnimIn(view, 0);
	}
	/**
	 * 将字段延迟逆着offset竖直旋转
	 * @param view 需进行动画的字段
	 * @param offset 延迟offset
	 */
	public static void startAnimIn(View view,int offset){
		//如果view的宽和高等于0，则计算出view的宽和高
		if (view.getWidth() ==0 && view.getHeight() ==0) {
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			//对view进行度量
			view.measure(widthSpec, heightSpec);
		}
		//延规定的中心点旋转
		RotateAnimation roAnimation = new RotateAnimation(0, 90, view.getMeasuredWidth()/2, view.getMeasuredHeight()/2);
		//设置时间
		roAnimation.setDuration(900);
		//动画到结束部位停留
		roAnimation.setFillAfter(true);
		//设置旋转延迟时间
		roAnimation.setStartOffset(offset);
		//使字段执行旋转动画
		view.startAnimation(roAnimation);
	}	
	
	/**
	 * 渐变透明度显示
	 * @param view 需进行动画的字段
	 */
	public static void startAnimAlphaIn(View view){
		startAnimAlphaIn(view, 0);
	}
	/**
	 * 渐变透明度延迟显示
	 * @param view 需进行动画的字段
	 * @param offset 延迟offset
	 */
	public static void startAnimAlphaIn(View view,int offset){
		AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
		//时间
		alphaAnim.setDuration(900);
		//停留
		alphaAnim.setFillAfter(true);
		//延迟显示
		alphaAnim.setStartOffset(offset);
		//执行动画
		view.startAnimation(alphaAnim);
	}
	/**
	 * * 渐变透明度隐藏
	 * @param view 需进行动画的字段
	 */
	public static void startAnimAlphaOut(View view){
		startAnimAlphaOut(view, 0);
	}
	/**
	 * 渐变透明度延迟隐藏
	 * @param view 需进行动画的字段
	 * @param offset 延迟offset
	 */
	public static void startAnimAlphaOut(View view,int offset){
		// The view stays transparent through setFillAfter, but its visibility and layout space are
		// unchanged.
		AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
		//时间
		alphaAnim.setDuration(900);
		//停留
		alphaAnim.setFillAfter(true);
		//延迟隐藏
		alphaAnim.setStartOffset(offset);
		//执行动画
		view.startAnimation(alphaAnim);
	}

}
