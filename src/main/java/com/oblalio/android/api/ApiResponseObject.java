/*
 * Holds the data classes that Gson fills from the app's JSON API replies, with @SerializedName
 * mapping a JSON key to a field of another name. Most replies extend BaseResponseObj, which
 * carries status, server time and error details, and add a data field whose type nests lists of
 * item classes. A few holders also turn raw values into display values. Localized getters pick a
 * language from AppConstants' current API language through LocaleHelper, and date getters reparse
 * server strings into display formats. CarVacancyData picks rates by the configured mall,
 * ParkingDuration advances a running timer, and SinoIDGiftGroupObject filters its gifts by redeem
 * window.
 */
package com.oblalio.android.api;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.oblalio.android.AppConstants;
import com.oblalio.android.Configure;
import com.oblalio.android.LocaleHelper;
import com.oblalio.android.MallConfigure;
import com.oblalio.android.R;
import com.oblalio.android.Utility;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Container for every payload type. Classes declared without static are inner classes, so code
 * outside this file needs an enclosing ApiResponseObject instance to create them with new.
 */
public class ApiResponseObject {

	/**
	 * Empty common base shared by BaseResponseObj and ShopListItem, so both can be held under one
	 * type.
	 */
	public static class BaseObj implements Serializable{
	}

	/**
	 * Envelope fields shared by API replies. Subclasses add their own data field for the payload.
	 */
	public static class BaseResponseObj extends BaseObj implements Serializable{
		public String status;
		public String currentDatetime;
		public int errorCode;
		public String errorMsg;
		/**
		 * Compares against the literal, so a null status gives false instead of throwing, and "OK"
		 * or "Ok" also pass.
		 */
		public boolean isStatusOK() {
			return "ok".equalsIgnoreCase(status);
		}
	}

	/**
	 * Ad payload: each item pairs an image URL with the URL its tap action uses.
	 */
	public static class CrazyAdData implements Serializable {
		public ArrayList<crazyAdItem> crazyAdList;
	}
	public static class crazyAdItem implements Serializable {
		public String actionUrl;
		public String imageUrl;
	}
	public static class CrazyAdResponse extends BaseResponseObj implements Serializable {
		public CrazyAdData data;
	}

	public static class LandingCampaignBanner implements Serializable {
		public String actionUrl;
		public String imageUrl;
	}

	public static class LandingWhatsHotShop implements Serializable {
		public String name;
		public String imageUrl;
		public int shopId;
	}

	public static class LandingHighlightPromotion implements Serializable {
		public String name;
		public String imageUrl;
		public int promotionId;
		public String trackingName;
	}

	/**
	 * Landing screen payload. The JSON keys highlightPromotion, whatsHotShop and campaignBanner
	 * land in the annotated fields.
	 */
	public static class LandingInfoDataObj implements Serializable {
		public boolean hideWhatsHotShop;
		public String stemLabThumbnail;
		public String olympianKidsThumbnail;

		@SerializedName("highlightPromotion")
		public ArrayList<LandingHighlightPromotion> alPromotions;

		@SerializedName("whatsHotShop")
		public ArrayList<LandingWhatsHotShop> alWhatsHotShops;

		@SerializedName("campaignBanner")
		public ArrayList<LandingCampaignBanner> campaignBanner;
	}

	public static class LandingInfoData extends BaseResponseObj implements Serializable {
		public LandingInfoDataObj data;
	}

	/**
	 * Not declared Serializable itself, but inherits it through BaseResponseObj.
	 */
	public static class RegDeviceResult extends BaseResponseObj {
		public LandRegDeviceData data;
	}
	public static class LandRegDeviceData implements Serializable {
		@SerializedName("alert")
		public AlertDialogResult alert;
		public boolean isCreate;
	}
	/**
	 * Text and buttons for a dialog described by the server. Each button pairs a label with an
	 * action string.
	 */
	public static class AlertDialogResult implements Serializable {
		@SerializedName("title")
		public String title;

		@SerializedName("content")
		public String content;

		@SerializedName("buttons")
		public ArrayList<AlertDialogButtons> buttons;
	}
	public static class AlertDialogButtons implements Serializable {
		@SerializedName("label")
		public String label;

		@SerializedName("action")
		public String action = null;
	}

	/**
	 * One string per language: en for English, tc for Traditional and sc for Simplified Chinese.
	 * getPlace below chooses among them.
	 */
	public static class MultiLangItem implements Serializable {
		public String en;
		public String sc;
		public String tc;
	}

	/**
	 * The JSON key data is read into promotionData.
	 */
	public static class PromotionResponse extends BaseResponseObj implements Serializable{
		@SerializedName("data")
		public PromotionData promotionData;
	}

	public static class PromotionData implements Serializable {
		public LandingHighlightPromotion whatsHotPromotionDetail;
		public ArrayList<LandingHighlightPromotion> promotionList;
		public ArrayList<PromotionEventItem> eventList;
	}

	public static class PromotionEventItem implements Serializable {
		public String name;
		public String eventDate;
		public String eventTime;
		public String organizer;
		public PromoEventPlace place;

	}

	public static class PromoEventPlace implements Serializable {
		public String placeStr;
		public int placePhase;
		public MultiLangItem placePhaseFloor;
		public MultiLangItem placeName;

		public String mallNavId;

		/**
		 * Builds "phase label, floor, place name". The phase label comes from the oc_phase string
		 * resource with placePhase passed as text. English joins the parts with ", ". TC and SC
		 * join them with a full-width comma (U+FF0C) plus a space. Any language other than EN or
		 * TC takes the SC branch. A null placePhaseFloor or placeName adds an empty part but keeps
		 * its separator. For example, EN with phase 2, floor "L1" and name "Atrium" gives the
		 * formatted phase label followed by ", L1, Atrium".
		 */
		public String getPlace(String currLang, Context ctx) {
			if (LocaleHelper.Companion.getLANG_EN().equalsIgnoreCase(currLang)) {
				return new StringBuilder(ctx.getString(R.string.oc_phase, ""+placePhase)).append(", ")
						.append(placePhaseFloor == null ? "" : placePhaseFloor.en).append(", ")
						.append(placeName == null ? "" : placeName.en).toString();
			}else if (LocaleHelper.Companion.getLANG_TC().equalsIgnoreCase(currLang)) {
				return new StringBuilder(ctx.getString(R.string.oc_phase, ""+placePhase)).append("\uFF0C ")
						.append(placePhaseFloor == null ? "" : placePhaseFloor.tc).append("\uFF0C ")
						.append(placeName == null ? "" : placeName.tc).toString();
			}else{ //LANG_SC
				return new StringBuilder(ctx.getString(R.string.oc_phase, ""+placePhase)).append("\uFF0C ")
						.append(placePhaseFloor == null ? "" : placePhaseFloor.sc).append("\uFF0C ")
						.append(placeName == null ? "" : placeName.sc).toString();
			}
		}
	}

	/**
	 * Unlike PromoEventPlace, placeName here is one plain string, and only placePhaseFloor is per
	 * language.
	 */
	public static class ShopEventPlace implements Serializable {
		public String placeStr;
		public int placePhase;
		public String placeName;
		public MultiLangItem placePhaseFloor;

		public String mallNavId;

		public String getMallNaviUUID() {
			return mallNavId;
		}

		/**
		 * Ignores both arguments and returns the server-built placeStr as it is, so the text
		 * follows whatever language the server sent.
		 */
		public String getPlace(String currLang, Context ctx) {
			return placeStr;
		}
	}

	public static class OffersResponse extends BaseResponseObj implements Serializable{
		@SerializedName("data")
		public OfferCategoryResponse data;
	}

	public static class OfferCategoryResponse implements Serializable {
		public ArrayList<OfferCategoryItem> categoryList;
	}

	/**
	 * A named category grouping the offers that belong to it.
	 */
	public static class OfferCategoryItem implements Serializable {
		public String name;
		public ArrayList<OfferItem> offerList;
	}

	public static class OfferItem implements Serializable {
		public String name;
		public String imageUrl;
		public int shopOfferId;
		public String description;
		public String termsNConditions;
		public String validTill;
		public String validTillDisplay;
		public boolean isFavorite;
		public String shareUrl;
		public int cat_header_id;
		public String cat_header_title;
		public String trackingName;
	}

	public static class BeautyOffersResponse extends BaseResponseObj implements Serializable{
		@SerializedName("data")
		public BeautyOfferData data;
	}

	public static class BeautyOfferData implements Serializable {
		public ArrayList<OfferItem> offerList;
	}

	public static class BeautyHotPickResponse extends BaseResponseObj implements Serializable{
		@SerializedName("data")
		public BeautyHotPickData data;
	}

	public static class BeautyHotPickData implements Serializable {
		public ArrayList<BeautyHotPickItem> pickList;
	}

	/**
	 * shopId is a String here, while LandingWhatsHotShop holds an int shopId.
	 */
	public static class BeautyHotPickItem implements Serializable {
		public String shopId;
		public String name;
		public String shopName;
		public String imageUrl;
		public ShopEventPlace place;
		public String shareUrl;
	}

	public static class PromotionDetailResponse extends BaseResponseObj implements Serializable {
		@SerializedName("data")
		public PromotionDetail data;
	}

	/**
	 * Inner class that inherits name, eventDate, eventTime, organizer and place from
	 * PromotionEventItem and adds the full detail fields.
	 */
	public class PromotionDetail extends PromotionEventItem implements Serializable {
		public String type;
		public String remark;
		public ArrayList<PromotionEventDateTime> eventDatetime;
		public ArrayList<String> imageList;
		public String description;
		public String termsNConditions;
		public ArrayList<SubPromotionListItem> subPromotionList;
		public String shareUrl;

		/**
		 * Joins name and shareUrl with one space, so "Sale" and "u" give "Sale u". A null field
		 * appears as the text "null".
		 */
		public String getShareContent(){
			return new StringBuilder().append(name)
					.append(" ").append(shareUrl).toString();
		}
	}

	public class SubPromotionListItem implements Serializable {
		public String name;
		public String description;
		public PromoEventPlace place;
		public ArrayList<PromotionEventDateTime> eventDatetime;
	}

	/**
	 * One schedule slot. dateType decides whether the slot is read through dateStart or through
	 * the date list.
	 */
	public class PromotionEventDateTime implements Serializable {
		public String startTime;
		public String endTime;
		public String dateType;
		public ArrayList<String> date;
		public String dateStart;
		public String dateDisplay;

		/**
		 * True when dateType equals "dateStart", ignoring case. A null dateType gives false.
		 */
		public boolean isDateStartOnly() {
			return "dateStart".equalsIgnoreCase(dateType);
		}

		/**
		 * Reads startTime as 24-hour "HH:mm" and rewrites it in 12-hour form. The language comes
		 * from AppConstants, not from a parameter. English uses "h:mm aa" in the English locale,
		 * so "14:30" becomes "2:30 PM". Any other language uses "aah:mm" in the Chinese locale,
		 * which puts the AM/PM marker before the hour.
		 */
		public String getFormattedStartTime() {
			final boolean isEng = LocaleHelper.Companion.getLANG_EN().equalsIgnoreCase(AppConstants.getCurrAPILanguage());
			return Utility.Companion.convertDateFormat1To2(startTime, "HH:mm",
					isEng? "h:mm aa" : "aah:mm", isEng? Locale.ENGLISH : Locale.CHINESE);
		}

		/**
		 * Same conversion as getFormattedStartTime, applied to endTime.
		 */
		public String getFormattedEndTime() {
			final boolean isEng = LocaleHelper.Companion.getLANG_EN().equalsIgnoreCase(AppConstants.getCurrAPILanguage());
			return Utility.Companion.convertDateFormat1To2(endTime, "HH:mm",
					isEng? "h:mm aa" : "aah:mm", isEng? Locale.ENGLISH : Locale.CHINESE);
		}

	}

	public static class ShopCategoryResponse extends BaseResponseObj implements Serializable{
		@SerializedName("data")
		public ShopCatObj data;
	}
	
	/**
	 * Inner class holding the category list from ShopCategoryResponse.
	 */
	public class ShopCatObj implements Serializable {
		public ArrayList<ShopCategoryListItem> categoryList;
	}	
	
	public class ShopCategoryListItem implements Serializable {
		public String name;
		public String shopCategoryId;
		public String iconUrl;
	}	

	public static class ShopListResponse extends BaseResponseObj implements Serializable{
		@SerializedName("data")
		public ShopListData data;
	}

	public static class ShopDetailResponse extends BaseResponseObj implements Serializable{
		@SerializedName("data")
		public ShopDetailItem data;
	}

	public static class GetOCKidsResponse extends BaseResponseObj implements Serializable{
		@SerializedName("data")
		public GetOCKidsData data;
	}

	public static class StemLabResponse extends BaseResponseObj implements Serializable{
		@SerializedName("data")
		public StemLabInfo data;
	}

	/**
	 * STEM lab page data. The activities come in two separate lists, stemLabActivityList and
	 * stemLabActivityGeneralList.
	 */
	public class StemLabInfo implements Serializable {
		public String whatIsOCStemLab;
		public String banner;
		public String openingHour;
		public PromoEventPlace place;
		public ArrayList<StemLabActivity> stemLabActivityList;
		public ArrayList<StemLabActivity> stemLabActivityGeneralList;
	}

	public static class StemLabDetailResponse extends BaseResponseObj implements Serializable{
		@SerializedName("data")
		public StemLabActivityDetail data;
	}

	public class StemLabActivity implements Serializable{
		public String stemLabActivityId;
		public String trackingName;
		public String name;
		public String imageUrl;
		public String activityTime;
		public String ageMin;
		public String ageMax;
		public ArrayList<String> lastestActivityDate;
	}

	/**
	 * Extends the list entry with detail fields such as venue, website, duration and how to join.
	 */
	public class StemLabActivityDetail extends StemLabActivity implements Serializable{
		public String websiteUrl;
		public PromoEventPlace place;
		public String activityDurationMin;
		public ArrayList<String> activityDate;
		public String activityDateDisplay;
		public String redemptionVenue;
		public String howToJoin;
	}

	/**
	 * The payload nests one level deeper than elsewhere: data, then giftList, then a
	 * SinoOCKidsResponse with its own status.
	 */
	public class OCKidsGiftResponse extends BaseResponseObj implements Serializable{
		@SerializedName("data")
		public OCKidsGiftList data;
	}

	public class OCKidsGiftList implements Serializable{
		public SinoOCKidsResponse giftList;
	}

	/**
	 * Reuses the activity fields of StemLabActivity and adds banner, joining text, place and
	 * description.
	 */
	public class GetOCKidsData extends StemLabActivity implements Serializable{
		public String banner;
		public String howToJoin;
		public PromoEventPlace place;
		public String whatIsOlympianKids;
	}

	public static class TransportMTRResponse extends BaseResponseObj implements Serializable{
		@SerializedName("data")
		public TransportMTRObj data;
	}

	public class TransportMTRObj implements Serializable {
		public String mapImage;
	}

	public static class TransportTaxiResponse extends BaseResponseObj implements Serializable{
		public TransportTaxiData data;
	}

	/**
	 * The list key is cameraList, and its entries are TransportTaxiObj. Each entry can carry an
	 * imageUrl, an imageData string, or both.
	 */
	public static class TransportTaxiData implements Serializable {
		public ArrayList<TransportTaxiObj> cameraList;
	}

	public class TransportTaxiObj implements Serializable {
		public String name;
		public String description;
		public String imageUrl;
		public String imageData;
	}

	public static class TransportCrossBorderResponse extends BaseResponseObj implements Serializable{
		public TransportCrossBorderBus data;
	}

	/**
	 * mapImage is a list here, while TransportMTRObj holds a single mapImage string.
	 */
	public class TransportCrossBorderBus implements Serializable {
		public ArrayList<String> mapImage;
	}

	public static class ParkingOfferResponse extends BaseResponseObj implements Serializable{
		public ParkingOfferData data;
	}

	public class ParkingOfferData implements Serializable {
		public ArrayList<ParkingOfferItem> parkingOfferList;
	}

	public class ParkingOfferItem implements Serializable {
		public String parkingOfferId;
		public String name;
		public String trackingName;
		public String imageUrl;
	}

	public static class ParkingOfferDetailResponse extends BaseResponseObj implements Serializable{
		public ParkingOfferDetail data;
	}

	/**
	 * Adds the detail text and terms to the fields inherited from ParkingOfferItem.
	 */
	public class ParkingOfferDetail extends ParkingOfferItem implements Serializable {
		public String offerDetail;
		public String termsNConditions;
	}

	public static class CarVacancyResponse extends BaseResponseObj implements Serializable{
		public CarVacancyData data;
	}

	/**
	 * Rates for several malls arrive in one payload, and the getHourlyRate methods pick the three
	 * that apply to the configured mall. Each car park also has x/y coordinates and popup text,
	 * with mapImage for the map.
	 */
	public static class CarVacancyData implements Serializable {
		public int phase1HourlyRate;
		public int phase2HourlyRate;
		public int phase3HourlyRate;
		public int ym2CarHourlyRate;
		public int oc1HourlyRate;
		public int oc2HourlyRate;
		public int oc3HourlyRate;
		public int cw1HourlyRate;
		public int cw2HourlyRate;
		public int cw3HourlyRate;
		public String mapImage;
		public int oc1CarParkYAxis;
		public String oc1CarParkPopup;
		public int oc1CarParkXAxis;
		public int oc2CarParkYAxis;
		public String oc2CarParkPopup;
		public int oc2CarParkXAxis;
		public int oc3CarParkYAxis;
		public String oc3CarParkPopup;
		public int oc3CarParkXAxis;

		/**
		 * TMTP gives phase1HourlyRate and CW gives cw1HourlyRate. Any other mall gives
		 * ym2CarHourlyRate, whereas slots 2 and 3 fall back to the oc fields.
		 */
		public int getHourlyRate1() {
			return MallConfigure.Companion.getMallName().equals(Configure.Mall.TMTP)? phase1HourlyRate :
					MallConfigure.Companion.getMallName().equals(Configure.Mall.CW)? cw1HourlyRate : ym2CarHourlyRate;
		}

		/**
		 * TMTP gives phase2, CW gives cw2, and any other mall gives oc2HourlyRate.
		 */
		public int getHourlyRate2() {
			return MallConfigure.Companion.getMallName().equals(Configure.Mall.TMTP)? phase2HourlyRate :
					MallConfigure.Companion.getMallName().equals(Configure.Mall.CW)? cw2HourlyRate : oc2HourlyRate;
		}

		/**
		 * TMTP gives phase3, CW gives cw3, and any other mall gives oc3HourlyRate.
		 */
		public int getHourlyRate3() {
			return MallConfigure.Companion.getMallName().equals(Configure.Mall.TMTP)? phase3HourlyRate :
					MallConfigure.Companion.getMallName().equals(Configure.Mall.CW)? cw3HourlyRate : oc3HourlyRate;
		}
	}

	public static class ParkingQRCodeResponse extends BaseResponseObj implements Serializable{
		public ParkingQRCodeData data;
	}

	public static class ParkingQRCodeData implements Serializable {
		/**
		 * Holds a single ParkingQRCodeItem, not a list, even though the field is named shopList.
		 */
		public ParkingQRCodeItem shopList;
	}

	public static class ParkingQRCodeItem implements Serializable {
		public String exitId;
		public String name;
		public String imageUrl;
	}

	public static class CarparkVacancyResponse extends BaseResponseObj implements Serializable{
		public CarparkVacancyData data;
	}

	public static class CarparkVacancyData implements Serializable {
		public ArrayList<CarparkVacancySlot> vacancyList;
	}

	/**
	 * Every field is a String, including the vehicle count, so callers must parse it before doing
	 * any arithmetic.
	 */
	public static class CarparkVacancySlot implements Serializable {
		public String siteId;
		public String numberOfHourlyVehicles;
		public String vacancyDatetime;
	}

	public static class ParkingMyCarResponse extends BaseResponseObj implements Serializable{
		public ParkingMyCarData data;
	}

	public static class ParkingMyCarData implements Serializable {
		public ArrayList<ParkingMyCarDataItem> transactionList;
	}

	public static class ParkingMyCarDataItem implements Serializable {
		public String id;
		public String inDatetime;
		public String amount;
		public String cardId;
		public String siteId;
		public ParkingDuration duration;
	}

	/**
	 * Elapsed parking time. It is filled from the server and then advanced on the client by
	 * increaseBy1S.
	 */
	public static class ParkingDuration implements Serializable {
		public int hour;
		public int minute;
		public int second;
		/**
		 * Pads hour and minute to two digits and leaves out seconds. Hour 3 and minute 7 give
		 * "03:07", and hour 125 gives "125:00". String.format uses the default locale's digits.
		 */
		public String getDurationDisplay(){
			return new StringBuilder()
					.append(String.format("%02d", hour))
					.append(":")
					.append(String.format("%02d", minute)).toString();
		}
		/**
		 * Adds one second. Because the minute check runs after the second check, a carry ripples
		 * through in one call: 0:59:59 becomes 1:00:00. Hours have no upper limit. A second value
		 * of 60 or more from the server resets to 0 and adds one minute, so any excess above 60 is
		 * dropped.
		 */
		public void increaseBy1S(){
			second++;
			if(second >=60){
				second = 0;
				minute++;
			}
			if(minute >= 60){
				minute = 0;
				hour++;
			}
		}
	}

	/**
	 * Movie listing payload. asOf and loadApiDuration are kept as plain strings.
	 */
	public static class GetMovieResponseData implements Serializable {
		public ArrayList<MovieListItem> movieList;
		public String asOf;
		public String loadApiDuration;
	}

	public static class MovieListItem implements Serializable {
		public MovieFilmDetail film_detail;
		public String share_link;
	}

	public static class MovieFilmDetail implements Serializable {
		public String id;
		public String title;
		public String start_date;
		public String director;
		public String player;
		public String language;
		public String subtitle;
		public String level;
		public String duration;
		public String introduction;
		public String image;
		public String image_mini;
		public String display_days;
		public String trailer;
		public String trackingName;
		public ArrayList<MovieCinemaListItem> cinema_list;
	}

	public static class MovieCinemaListItem implements Serializable {
		public String cinema_id;
		public String cinema_name;
		public ArrayList<MovieCinemaFilmShow> film_show;
	}

	public static class MovieCinemaFilmShow implements Serializable {
		public String id;
		public String code;
		public String date;
		public String time;
		public String seats_max;
		public String seats_sold;
		public String seats_held;
		public String seats_damaged;
		public boolean display;
		public String hall_name;
		public String pre_ticket_fee;
		public String seat_sold_status;
		public String ticket_link;
		public ArrayList<MovieCinemaFilmShowType> type;

		/**
		 * Joins date and time with a space and parses the result as "yyyy-MM-dd HH:mm" in the
		 * default locale and time zone. It then formats with the movie_date_format resource, using
		 * the English locale for English and Traditional Chinese otherwise. A time of "19:45" with
		 * a matching date parses cleanly. Any exception, such as a null date becoming "null 19:45"
		 * or a bad resource pattern, returns "".
		 */
		public String getFormattedDate(Context ctx) {
			try{
				SimpleDateFormat displayDateFormat = LocaleHelper.Companion.getLANG_EN().equalsIgnoreCase(AppConstants.getCurrAPILanguage()) ?
						new SimpleDateFormat(ctx.getString(R.string.movie_date_format), Locale.ENGLISH) :
						new SimpleDateFormat(ctx.getString(R.string.movie_date_format), Locale.TRADITIONAL_CHINESE);
				return displayDateFormat.format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date + " " + time));
			}catch(Exception e){
				return "";
			}
		}


	}

	public static class MovieCinemaFilmShowType implements Serializable {
		public String id;
		public String code;
		public String name;
	}

	public static class GetMovieResponse extends BaseResponseObj implements Serializable{
		public GetMovieResponseData data;
	}
	
	public class ShopListData implements Serializable {
		public ArrayList<ShopListItem> shopList;
	}
	
	/**
	 * isEmpty marks placeholder entries built with ShopListItem(true). The no-argument constructor
	 * sets it to false.
	 */
	public static class ShopListItem extends BaseObj implements Serializable {
		public String shopId;
		public String name;
		public String imageUrl;
		public ShopEventPlace place;
		public boolean isFavorite;
		public boolean isEmpty;
		public int cat_header_id;
		public String cat_header_title;
		public String trackingName;

		public ShopListItem(){
			isEmpty = false;
		}

		public ShopListItem(boolean isEmpty) {
			this.isEmpty = isEmpty;
		}
	}

	/**
	 * Inner class that extends the list entry with detail fields. recommendShop reuses
	 * ShopListItem for the related shops.
	 */
	public class ShopDetailItem extends ShopListItem implements Serializable {
		public String categoryName;
		public String info;
		public ArrayList<String> imageList;
		public String openingHour;
		public String phone;
		public String websiteUrl;
		public String shareUrl;
		public ArrayList<OfferItem> offerList;
		public ArrayList<ShopListItem> recommendShop;
		public ArrayList<String> paymentMethod;
		public ArrayList<TagObj> tag;
		public String bramerelId;

		public String getSharingText() {
			return "";
		}
	}

	/**
	 * The only payload class here with a constructor that takes arguments, so it is built directly
	 * from a name and a shopTagId.
	 */
	public static class TagObj implements Serializable {
		public TagObj(String name, String shopTagId) {
			this.name = name;
			this.shopTagId = shopTagId;
		}
		public String name;
		public String shopTagId;
	}

	public static class FavouriteShopResponse extends BaseResponseObj implements Serializable{
		@SerializedName("data")
		public FavouriteShopResponseData data;
	}

	public static class FavouriteShopResponseData implements Serializable {
		public ArrayList<FavouriteShopCatItem> categoryList;
	}
	public static class FavouriteShopCatItem implements Serializable {
		public String name;
		public ArrayList<ShopListItem> shopList;
	}

	/**
	 * A redeemable group and its gift details. Each name field covers one language, and the
	 * publish and redeem times are "yyyy-MM-dd HH:mm" strings. category is compared against
	 * Group_Category_Gift (1) or Group_Category_Event (2). isAllOutOfStock and isMiniumPoint start
	 * false, and this class never sets them.
	 */
	public static class SinoIDGiftGroupObject implements Serializable {
		public int category;
		public String nameEn;
		public String nameSc;
		public String nameTc;
		public String thumbnail;
		public String images;
		public int total_quantity;
		public int point;
		public int order;
		public String redeemStartTime;
		public String redeemEndTime;
		public String publishStartTime;
		public String publishEndTime;
		public String createTime;

		public ArrayList<SinoIDGiftDetailObject> giftDetail;

		public static int Group_Category_Gift = 1;
		public static int Group_Category_Event = 2;

		public boolean isAllOutOfStock = false;
		public boolean isMiniumPoint = false;

		/**
		 * Picks a name by the current API language: EN gives nameEn, TC gives nameTc, and any
		 * other value gives nameSc.
		 */
		public String getName(){
			if (LocaleHelper.Companion.getLANG_EN().equalsIgnoreCase(AppConstants.getCurrAPILanguage())) {
				return nameEn;
			}else if (LocaleHelper.Companion.getLANG_TC().equalsIgnoreCase(AppConstants.getCurrAPILanguage())) {
				return nameTc;
			}else {
				return nameSc;
			}
		}

		/**
		 * Parses both publish times with the default time zone and compares them in milliseconds,
		 * despite the Sec names. The current time must lie strictly between the two, so exactly
		 * hitting the start or end counts as outside.
		 */
		public boolean isWithinPublishTime(){
			boolean isWithin = true;
			try{
				SimpleDateFormat localeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				long currSec = System.currentTimeMillis();
				long publishStartSec = localeFormatter.parse(publishStartTime).getTime();
				long publishEndSec = localeFormatter.parse(publishEndTime).getTime();
				if (currSec <= publishStartSec || currSec >= publishEndSec) {
					isWithin = false;
				}
			}catch (Exception e){
				// unparseable publish dates leave the group treated as published
			}
			return isWithin;
		}

		/**
		 * Filters giftDetail in place against the current time. It removes through the iterator,
		 * which avoids the ConcurrentModificationException that removing from the list during the
		 * loop would cause. Callers that need the full list must copy it first.
		 */
		public void removeInvalidDateGifts() {
			SimpleDateFormat localeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			long currSec = System.currentTimeMillis();

			// A null giftDetail ends the loop through this catch. A gift with an unparseable
			// redeem time is kept, and the loop goes on to the next entry.
			try{
				Iterator<SinoIDGiftDetailObject> iter = giftDetail.iterator();

				while (iter.hasNext()) {
					SinoIDGiftDetailObject curr = iter.next();
					long redeemStartSec;
					long redeemEndSec;
					try{
						redeemStartSec = localeFormatter.parse(curr.redeemStartTime).getTime();
						redeemEndSec = localeFormatter.parse(curr.redeemEndTime).getTime();
					}catch (Exception e){
						e.printStackTrace();
						continue;
					}
					// Both bounds are inclusive here, unlike the strict publish check in
					// isWithinPublishTime. A gift whose redeem end equals the current millisecond
					// stays.
					if (currSec >= redeemStartSec && currSec <= redeemEndSec){ //fall in between then good
						continue;
					}
					iter.remove();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * A single gift. Its name, location, description and gift URL name each have one field per
	 * language, and the getters below choose among the first three.
	 */
	public class SinoIDGiftDetailObject implements Serializable {
		public int id;
		public int category;
		public String nameEn;
		public String nameSc;
		public String nameTc;
		public String thumbnail;
		public String images;

		public String locationEn;
		public String locationSc;
		public String locationTc;

		public String descriptionEn;
		public String descriptionSc;
		public String descriptionTc;
		public int quantity;
		public int point;
		public int order;
		public String redeemStartTime;
		public String redeemEndTime;
		public String publishStartTime;
		public String publishEndTime;
		public String createTime;

		public String submitType;
		public String giftUrl;
		public String giftUrlNameEn;
		public String giftUrlNameSc;
		public String giftUrlNameTc;

		public int maxEntitlement;

		public ArrayList<MemberLevels> memberLevels;

		public String schemaAos;
		public String schemaIos;


		/**
		 * EN gives nameEn, TC gives nameTc, and any other language gives nameSc.
		 */
		public String getName(){
			if (LocaleHelper.Companion.getLANG_EN().equalsIgnoreCase(AppConstants.getCurrAPILanguage())) {
				return nameEn;
			}else if (LocaleHelper.Companion.getLANG_TC().equalsIgnoreCase(AppConstants.getCurrAPILanguage())) {
				return nameTc;
			}else { //LANG_SC
				return nameSc;
			}
		}

		/**
		 * Same language choice as getName, applied to the location fields.
		 */
		public String getLocation(){
			if (LocaleHelper.Companion.getLANG_EN().equalsIgnoreCase(AppConstants.getCurrAPILanguage())) {
				return locationEn;
			}else if (LocaleHelper.Companion.getLANG_TC().equalsIgnoreCase(AppConstants.getCurrAPILanguage())) {
				return locationTc;
			}else { //LANG_SC
				return locationSc;
			}
		}

		/**
		 * Same language choice as getName, applied to the description fields.
		 */
		public String getDescription(){
			if (LocaleHelper.Companion.getLANG_EN().equalsIgnoreCase(AppConstants.getCurrAPILanguage())) {
				return descriptionEn;
			}else if (LocaleHelper.Companion.getLANG_TC().equalsIgnoreCase(AppConstants.getCurrAPILanguage())) {
				return descriptionTc;
			}else { //LANG_SC
				return descriptionSc;
			}
		}

		/**
		 * Reformats redeemStartTime from "yyyy-MM-dd HH:mm" into the display_date_format resource,
		 * in the English locale for English and Chinese otherwise. If anything throws, it returns
		 * the raw server string instead.
		 */
		public String getFormattedRedeemStartDate(Context context) {
			try{
				return Utility.Companion.convertDateFormat1To2(redeemStartTime, "yyyy-MM-dd HH:mm", context.getString(R.string.display_date_format),
						LocaleHelper.Companion.getLANG_EN().equalsIgnoreCase(AppConstants.getCurrAPILanguage())?
								Locale.ENGLISH : Locale.CHINESE);
			}catch (Exception e){
				return redeemStartTime;
			}
		}
		/**
		 * Mirrors getFormattedRedeemStartDate for redeemEndTime, falling back to the raw string
		 * when anything throws.
		 */
		public String getFormattedRedeemEndDate(Context context) {
			try{
				return Utility.Companion.convertDateFormat1To2(redeemEndTime, "yyyy-MM-dd HH:mm", context.getString(R.string.display_date_format),
						LocaleHelper.Companion.getLANG_EN().equalsIgnoreCase(AppConstants.getCurrAPILanguage())?
								Locale.ENGLISH : Locale.CHINESE);
			}catch (Exception e){
				return redeemEndTime;
			}
		}
	}

	public class MemberLevels implements Serializable {
		public String level;
		public String nameEn;
		public String nameSc;
		public String nameTc;
	}

	/**
	 * Does not extend BaseResponseObj. Its status is an int, not the "ok" string that isStatusOK
	 * checks.
	 */
	public class SinoOCKidsResponse implements Serializable {
		public int status;
		public String errorMsg;
		public String remark;
		public ArrayList<SinoIDGiftGroupObject> giftGroup;
		public ArrayList<SinoIDNameObject> fullCategory;
	}

	public class SinoIDNameObject implements Serializable {
		public int id;
		public String nameEn;
		public String nameSc;
		public String nameTc;
	}

	/**
	 * Member profile with a QR code value and point information. The error string sits alongside
	 * the profile fields.
	 */
	public class SPlusMemberInfo implements Serializable {
		public String userProfileId;
		public String userId;
		public String firstName;
		public String lastname;
		public String displayName;
		public String error;
		public String userQRCode;
		public SPlusPointInfo pointInfo;
	}

	/**
	 * totalValidPoint is a String, while each bucket's totalPoint is an int.
	 */
	public class SPlusPointInfo implements Serializable {
		public String totalValidPoint;
		public ArrayList<SPlusPointBucketItem> buckets;
	}

	public class SPlusPointBucketItem implements Serializable {
		public String id;
		public String state;
		public boolean enabled;
		public int totalPoint;
		public String activeDateStart;
		public String activeDateEnd;
		public String expirationDate;
	}

	/**
	 * Toilet replies use their own code and msg envelope, ToiletBaseResult, instead of
	 * BaseResponseObj. Logging in yields an access_token.
	 */
	public class ToiletLoginResult extends ToiletBaseResult implements Serializable {
		public ToiletLoginResultData data;
	}

	public class ToiletLoginResultData implements Serializable {
		public String access_token;
	}

	public class ToiletBaseResult implements Serializable {
		public int code;
		public String msg;
	}

	public class ToiletResult extends ToiletBaseResult implements Serializable {
		public ArrayList<ToiletInfo> data;
	}

	/**
	 * The cubicle flags are boxed Booleans, so a key missing from the JSON stays null, which is
	 * distinct from false.
	 */
	public class ToiletInfo implements Serializable {
		public String toilet_id;
		public String client_name;
		public String floor;
		public String toilet_type;
		public String nick_name;
		public String update_time;
		public Boolean cubicle_1;
		public Boolean cubicle_2;
		public Boolean cubicle_3;
		public Boolean cubicle_4;
		public Boolean cubicle_5;
		public Boolean cubicle_6;
		public Boolean cubicle_7;
		public Boolean cubicle_8;
		public Boolean cubicle_9;
		public Boolean cubicle_10;
	}

	public static class StoryDetailResponse extends BaseResponseObj implements Serializable {
		@SerializedName("data")
		public StoryDetail data;
	}

	/**
	 * Story page payload. It has an optional linked shop in shopInfo, and subStoryList holds
	 * Integer values.
	 */
	public static class StoryDetail implements Serializable {
		public String type;
		public String name;
		public String fullDetail;
		public ArrayList<String> imageList;
		public String shareUrl;
		public ShopInfo shopInfo;
		public ArrayList<Integer> subStoryList;
	}

	/**
	 * Shop summary embedded in a story, reusing ShopEventPlace for its location.
	 */
	public static class ShopInfo implements Serializable {
		public String shopId;
		public String name;
		public String categoryName;
		public String openingHour;
		public String phone;
		public String bramerelId;
		public ShopEventPlace place;
	}
}
