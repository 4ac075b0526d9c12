/*
 * Stand-in for Lottie's LottieComposition (the animation engine is not rebuilt; a type only here).
 */
package com.airbnb.lottie;

public class LottieComposition {
}
