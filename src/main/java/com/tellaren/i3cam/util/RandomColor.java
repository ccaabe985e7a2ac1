/*
 * Returns one of 11 color resource IDs with equal chance: nextInt(11) yields 0 to 10, and 10 falls
 * to the default case. The result is a resource ID, not a color value.
 */
package com.tellaren.i3cam.util;

import com.tellaren.i3cam.R;

import java.util.Random;

public class RandomColor {

	public static int randomColor() {
		int random_gen = new Random().nextInt(11);

		switch (random_gen) {
		case 0:
			return R.color.Aquamarine;
		case 1:
			return R.color.Azure;
		case 2:
			return R.color.AliceBlue;
		case 3:
			return R.color.BlanchedAlmond;
		case 4:
			return R.color.CadetBlue;
		case 5:
			return R.color.Beige;
		case 6:
			return R.color.Chocolate;
		case 7:
			return R.color.Coral;
		case 8:
			return R.color.CornflowerBlue;
		case 9:
			return R.color.Cornsilk;
		default:
			return R.color.Moccasin;
		}
	}

}
