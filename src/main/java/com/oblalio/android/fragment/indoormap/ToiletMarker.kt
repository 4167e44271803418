/*
 * Builds and maintains a Mapbox marker bubble showing the state of each toilet section at one
 * location picked by id. getMarkerView inflates the bubble once and caches its status views.
 * updateStatus then fills those views from API records, and addOrRemoveFromMap shows or hides the
 * marker for the selected floor. The class also listens to the marker's position and the bubble's
 * layout: when the bubble's bounds change, refresh re-applies the coordinate, and onUpdate shifts
 * the screen point by the anchor fractions. Coordinate, floor and anchor all come from
 * MallConstraint lookups on id.
 */
package com.oblalio.android.fragment.indoormap

import android.content.Context
import android.graphics.PointF
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.plugins.markerview.MarkerView
import com.mapbox.mapboxsdk.plugins.markerview.MarkerViewManager
import com.oblalio.android.R
import com.oblalio.android.api.ApiResponseObject

class ToiletMarker(val id: String) : MarkerView.OnPositionUpdateListener,
	View.OnLayoutChangeListener {
	
	/**
	 * Fractions of the bubble's width (index 0) and height (index 1) used by onUpdate; when null,
	 * the unshifted point is returned.
	 */
	private var mAnchor: Array<Float>? = MallConstraint.getAnchor(id)
	
	val coordinate: LatLng = MallConstraint.getLatLng(id)
	
	val floor: String? = MallConstraint.getFloor(id)
	
	/**
	 * Created lazily by getMarkerView and reused afterwards; the view fields below also stay null
	 * until then, so an earlier updateStatus call changes nothing on screen.
	 */
	private var markerView: MarkerView? = null
	
	private var tvMensStatus: TextView? = null
	private var ivMensStatus: ImageView? = null
	
	private var tvLadiesStatus: TextView? = null
	private var ivLadiesStatus: ImageView? = null
	
	private var tvFamilyStatus: TextView? = null
	private var ivFamilyStatus: ImageView? = null
	
	private var tvAccessibleStatus: TextView? = null
	private var ivAccessibleStatus: ImageView? = null
	
	private var llFamily: LinearLayout? = null
	private var vFamilySeparator: View? = null
	private var llAccessible: LinearLayout? = null
	
	/**
	 * The inflated bubble root, kept so onUpdate can read its current width and height.
	 */
	private var mChildView: View? = null
	
	/**
	 * Inflates only on the first call; later calls return the same MarkerView, so adding and
	 * removing always act on one instance.
	 */
	fun getMarkerView(context: Context): MarkerView {
		if (markerView == null) {
			val view = LayoutInflater.from(context)
				.inflate(R.layout.marker_view_bubble, null)
			val width = FrameLayout.LayoutParams.WRAP_CONTENT
			val height = FrameLayout.LayoutParams.WRAP_CONTENT
			view.layoutParams = FrameLayout.LayoutParams(width, height)
			
			tvMensStatus = view.findViewById(R.id.tv_toilet_mens_status)
			ivMensStatus = view.findViewById(R.id.iv_toilet_mens_status)
			
			tvLadiesStatus = view.findViewById(R.id.tv_toilet_ladies_status)
			ivLadiesStatus = view.findViewById(R.id.iv_toilet_ladies_status)
			
			tvFamilyStatus = view.findViewById(R.id.tv_toilet_family_status)
			ivFamilyStatus = view.findViewById(R.id.iv_toilet_family_status)
			
			tvAccessibleStatus = view.findViewById(R.id.tv_toilet_accessible_status)
			ivAccessibleStatus = view.findViewById(R.id.iv_toilet_accessible_status)
			
			llFamily = view.findViewById(R.id.ll_toilet_family)
			vFamilySeparator = view.findViewById(R.id.v_toilet_family_separator)
			llAccessible = view.findViewById(R.id.ll_toilet_accessible)
			
			// The 3FE bubble hides the accessible row and the family separator; the 3FW bubble
			// hides the family row and the separator; every other id keeps all four rows.
			if (id == MallConstraint.toilet3FE) {
				vFamilySeparator?.visibility = View.GONE
				llAccessible?.visibility = View.GONE
			} else if (id == MallConstraint.toilet3FW) {
				llFamily?.visibility = View.GONE
				vFamilySeparator?.visibility = View.GONE
			}
			// Registered so that a size change after a status update repositions the marker
			// through refresh.
			view.addOnLayoutChangeListener(this)
			
			val markerView = MarkerView(coordinate, view)
			markerView.setOnPositionUpdateListener(this)
			
			mChildView = view
			this.markerView = markerView
		}
		return markerView!!
	}
	
	/**
	 * Each record is reduced to one ToiletStatus from its cubicle flags, then written into the row
	 * chosen by this marker's id together with the record's toilet_id and toilet_type. Records
	 * matching no row are skipped, and a later record for the same row overwrites an earlier one.
	 */
	fun updateStatus(data: ArrayList<ApiResponseObject.ToiletInfo>) {
		var occupied: Int
		var total: Int
		var toiletStatus: ToiletStatus
		
		for (obj in data) {
			total = 0
			occupied = 0
			toiletStatus = ToiletStatus.AVAILABLE
			
			// A null flag is left out of total entirely; only a flag equal to false adds to
			// occupied.
			if (obj.cubicle_1 != null) {
				total++
				if (obj.cubicle_1 == false) occupied++
			}
			if (obj.cubicle_2 != null) {
				total++
				if (obj.cubicle_2 == false) occupied++
			}
			if (obj.cubicle_3 != null) {
				total++
				if (obj.cubicle_3 == false) occupied++
			}
			if (obj.cubicle_4 != null) {
				total++
				if (obj.cubicle_4 == false) occupied++
			}
			if (obj.cubicle_5 != null) {
				total++
				if (obj.cubicle_5 == false) occupied++
			}
			if (obj.cubicle_6 != null) {
				total++
				if (obj.cubicle_6 == false) occupied++
			}
			if (obj.cubicle_7 != null) {
				total++
				if (obj.cubicle_7 == false) occupied++
			}
			if (obj.cubicle_8 != null) {
				total++
				if (obj.cubicle_8 == false) occupied++
			}
			if (obj.cubicle_9 != null) {
				total++
				if (obj.cubicle_9 == false) occupied++
			}
			if (obj.cubicle_10 != null) {
				total++
				if (obj.cubicle_10 == false) occupied++
			}
			
			// Thresholds use integer division: with 6 counted cubicles, total / 3 is 2, so 3 false
			// flags give AVAILABLE, 1 or 2 give BUSY and none gives FULL. A record whose flags are
			// all null also ends up FULL.
			if (occupied == 0) {
				toiletStatus = ToiletStatus.FULL
			} else if (occupied > total / 3) {
				toiletStatus = ToiletStatus.AVAILABLE
			} else {
				toiletStatus = ToiletStatus.BUSY
			}
			
			// Each branch matches the toilet_id and a case-sensitive toilet_type together, and
			// only the first matching row in the chain is updated.
			if (id == MallConstraint.toilet1F) {
				if (obj.toilet_id == "608d5382728f7313017f8310" && obj.toilet_type.equals("male")) {
					tvMensStatus?.setText(toiletStatus.text())
					ivMensStatus?.setImageResource(toiletStatus.image())
				} else if (obj.toilet_id == "608d5382728f7313017f8311" && obj.toilet_type.equals(
						"female"
					)
				) {
					tvLadiesStatus?.setText(toiletStatus.text())
					ivLadiesStatus?.setImageResource(toiletStatus.image())
				} else if (obj.toilet_id == "608d5382728f7313017f8311" && obj.toilet_type.equals(
						"family"
					)
				) {
					tvFamilyStatus?.setText(toiletStatus.text())
					ivFamilyStatus?.setImageResource(toiletStatus.image())
				} else if (obj.toilet_id == "608d5382728f7313017f8312" && obj.toilet_type.equals(
						"accessible"
					)
				) {
					tvAccessibleStatus?.setText(toiletStatus.text())
					ivAccessibleStatus?.setImageResource(toiletStatus.image())
				}
			} else if (id == MallConstraint.toilet2F) {
				if (obj.toilet_id == "608d5382728f7313017f8313" && obj.toilet_type.equals("male")) {
					tvMensStatus?.setText(toiletStatus.text())
					ivMensStatus?.setImageResource(toiletStatus.image())
				} else if (obj.toilet_id == "608d5382728f7313017f8314" && obj.toilet_type.equals(
						"female"
					)
				) {
					tvLadiesStatus?.setText(toiletStatus.text())
					ivLadiesStatus?.setImageResource(toiletStatus.image())
				} else if (obj.toilet_id == "608d5382728f7313017f8315" && obj.toilet_type.equals(
						"family"
					)
				) {
					tvFamilyStatus?.setText(toiletStatus.text())
					ivFamilyStatus?.setImageResource(toiletStatus.image())
				} else if (obj.toilet_id == "608d5382728f7313017f8315" && obj.toilet_type.equals(
						"accessible"
					)
				) {
					tvAccessibleStatus?.setText(toiletStatus.text())
					ivAccessibleStatus?.setImageResource(toiletStatus.image())
				}
			} else if (id == MallConstraint.toilet3FE) {
				if (obj.toilet_id == "608f0656d262b98ecd898f8e" && obj.toilet_type.equals("male")) {
					tvMensStatus?.setText(toiletStatus.text())
					ivMensStatus?.setImageResource(toiletStatus.image())
				} else if (obj.toilet_id == "608f67a1d262b98ecd8bf410" && obj.toilet_type.equals(
						"female"
					)
				) {
					tvLadiesStatus?.setText(toiletStatus.text())
					ivLadiesStatus?.setImageResource(toiletStatus.image())
				} else if (obj.toilet_id == "608f4ebad262b98ecd8b1003" && obj.toilet_type.equals(
						"family"
					)
				) {
					tvFamilyStatus?.setText(toiletStatus.text())
					ivFamilyStatus?.setImageResource(toiletStatus.image())
				}
			} else if (id == MallConstraint.toilet3FW) {
				if (obj.toilet_id == "608e0f11d262b98ecd7c653c" && obj.toilet_type.equals("male")) {
					tvMensStatus?.setText(toiletStatus.text())
					ivMensStatus?.setImageResource(toiletStatus.image())
				} else if (obj.toilet_id == "608d7160d262b98ecd759666" && obj.toilet_type.equals(
						"female"
					)
				) {
					tvLadiesStatus?.setText(toiletStatus.text())
					ivLadiesStatus?.setImageResource(toiletStatus.image())
				} else if (obj.toilet_id == "608fb912d262b98ecd8f9d78" && obj.toilet_type.equals(
						"accessible"
					)
				) {
					tvAccessibleStatus?.setText(toiletStatus.text())
					ivAccessibleStatus?.setImageResource(toiletStatus.image())
				}
			}
		}
	}
	
	/**
	 * Both branches call getMarkerView, so the bubble is inflated even when the first call removes
	 * it. A null floor on this marker never equals the given floor, so such a marker is only ever
	 * removed.
	 */
	fun addOrRemoveFromMap(context: Context, markerViewManager: MarkerViewManager, floor: String) {
		if (floor == this.floor) {
			markerViewManager.addMarker(getMarkerView(context))
		} else {
			markerViewManager.removeMarker(getMarkerView(context))
		}
	}
	
	/**
	 * Setting the coordinate again makes the marker view recompute its screen position, which runs
	 * onUpdate with the bubble's current size.
	 */
	fun refresh() {
		markerView?.setLatLng(coordinate)
	}
	
	/**
	 * Example: point (300, 500), bubble 200 by 80, anchor [0.5, 1.0] gives (200, 420), placing the
	 * bubble's bottom centre on the location.
	 */
	override fun onUpdate(pointF: PointF): PointF {
		// Shift the bubble so the anchor point of the view sits on the map position
		if (mAnchor != null) {
			return PointF(
				pointF.x - mChildView!!.width * mAnchor!![0],
				pointF.y - mChildView!!.height * mAnchor!![1],
			)
		}
		return pointF
	}
	
	override fun onLayoutChange(
		v: View,
		left: Int,
		top: Int,
		right: Int,
		bottom: Int,
		oldLeft: Int,
		oldTop: Int,
		oldRight: Int,
		oldBottom: Int,
	) {
		// Only a real change of bounds triggers refresh, so layout passes that keep the same
		// bounds leave the marker alone.
		if (left != oldLeft ||
			right != oldRight ||
			top != oldTop ||
			bottom != oldBottom
		) {
			refresh()
		}
	}
}
