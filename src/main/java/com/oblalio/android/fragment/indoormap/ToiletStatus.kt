/*
 * Maps each availability level shown in the toilet bubbles to a string resource and a drawable
 * resource.
 */
package com.oblalio.android.fragment.indoormap

import com.oblalio.android.R

enum class ToiletStatus {
	AVAILABLE {
		override fun text(): Int {
			return R.string.toilet_available
		}
		
		override fun image(): Int {
			return R.drawable.available
		}
	},
	BUSY {
		override fun text(): Int {
			return R.string.toilet_busy
		}
		
		override fun image(): Int {
			return R.drawable.busy
		}
	},
	FULL {
		override fun text(): Int {
			return R.string.toilet_full
		}
		
		override fun image(): Int {
			return R.drawable.full
		}
	};
	
	/**
	 * Both return Android resource ids, passed to setText and setImageResource respectively.
	 */
	abstract fun text(): Int
	
	abstract fun image(): Int
}
