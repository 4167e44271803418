/*
 * Carries the styling options for a walking route overlay: line colors, icon sizes, arrow spacing,
 * int icon values for the start, the end, the arrow and each connector type and direction, plus
 * three optional flags. Options are set through chained setters that return the same object, read
 * back through getters, and passed between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, and equals and hashCode cover
 * the same full set of fields.
 */
package com.bramerel.map.mapxusmap.overlay.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A mutable value object. Two instances with equal fields are equal, so it works as a hash key
 * only while no setter is called on it.
 */
public class WalkRouteResource implements Parcelable {

    private int indoorLineColor;
    private int outdoorLineColor;

    private int dashLineColor;
    private float arrowSymbolSpacing;
    private float connectorIconSize;
    private float startEndIconSize;
    private float arrowIconSize;


    /**
     * Icon fields are plain ints that stay 0 when no setter runs. Nothing here checks that a value
     * refers to an existing image.
     */
    private int arrowIcon;

    // Start Icon
    private int startIcon;

    // End Icon
    private int endIcon;

    // Walk route connector icons

    private int elevatorUpIcon;

    // Icon displayed when the elevator floor descends
    private int elevatorDownIcon;

    // Escalator
    private int escalatorUpIcon;

    private int escalatorDownIcon;

    // Ramp
    private int rampUpIcon;

    private int rampDownIcon;

    // Stair
    private int stairsUpIcon;
    private int stairsDownIcon;
    private int buildingGateIcon;

    // Whether the dashed line is displayed at the route start and end.
    private Boolean isAddStartDash;
    /**
     * These flags are boxed Booleans. null means never set, and it stays distinct from false
     * through equals, hashCode and the parcel.
     */
    private Boolean isAddEndDash;

    // Whether translucent paths are hidden.
    private Boolean hiddenTranslucentPaths;

    /**
     * Leaves every int at 0, every float at 0.0 and the three Boolean flags null, so unset options
     * read back as those values.
     */
    public WalkRouteResource() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them: three color ints, four floats,
     * twelve icon ints, then three flag bytes. Reordering either side shifts every later value.
     */
    public WalkRouteResource(Parcel in) {
        indoorLineColor = in.readInt();
        outdoorLineColor = in.readInt();
        dashLineColor = in.readInt();
        arrowSymbolSpacing = in.readFloat();
        connectorIconSize = in.readFloat();
        startEndIconSize = in.readFloat();
        arrowIconSize = in.readFloat();
        arrowIcon = in.readInt();
        startIcon = in.readInt();
        endIcon = in.readInt();
        elevatorUpIcon = in.readInt();
        elevatorDownIcon = in.readInt();
        escalatorUpIcon = in.readInt();
        escalatorDownIcon = in.readInt();
        rampUpIcon = in.readInt();
        rampDownIcon = in.readInt();
        stairsUpIcon = in.readInt();
        stairsDownIcon = in.readInt();
        buildingGateIcon = in.readInt();
        // Each flag takes one byte. A 0 restores null, a 1 restores true, and any other value,
        // such as the 2 written for false, restores false.
        byte tmpIsAddStartDash = in.readByte();
        isAddStartDash = tmpIsAddStartDash == 0 ? null : tmpIsAddStartDash == 1;
        byte tmpIsAddEndDash = in.readByte();
        isAddEndDash = tmpIsAddEndDash == 0 ? null : tmpIsAddEndDash == 1;
        byte tmpHiddenTranslucentPaths = in.readByte();
        hiddenTranslucentPaths = tmpHiddenTranslucentPaths == 0 ? null : tmpHiddenTranslucentPaths == 1;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel. createFromParcel defers to the
     * Parcel constructor, and newArray returns an array of nulls of the given size.
     */
    public static final Creator<WalkRouteResource> CREATOR = new Creator<WalkRouteResource>() {
        @Override
        public WalkRouteResource createFromParcel(Parcel in) {
            return new WalkRouteResource(in);
        }

        @Override
        public WalkRouteResource[] newArray(int size) {
            return new WalkRouteResource[size];
        }
    };

    /**
     * Compares all twenty-two fields. Floats go through Float.compare, so two NaN values count as
     * equal and 0.0 differs from -0.0. The flags use Objects.equals, so null equals only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass rather than instanceof means a subclass instance never equals a plain
        // WalkRouteResource.
        if (o == null || getClass() != o.getClass()) return false;
        WalkRouteResource that = (WalkRouteResource) o;
        return indoorLineColor == that.indoorLineColor &&
                outdoorLineColor == that.outdoorLineColor &&
                dashLineColor == that.dashLineColor &&
                Float.compare(that.arrowSymbolSpacing, arrowSymbolSpacing) == 0 &&
                Float.compare(that.connectorIconSize, connectorIconSize) == 0 &&
                Float.compare(that.startEndIconSize, startEndIconSize) == 0 &&
                Float.compare(that.arrowIconSize, arrowIconSize) == 0 &&
                arrowIcon == that.arrowIcon &&
                startIcon == that.startIcon &&
                endIcon == that.endIcon &&
                elevatorUpIcon == that.elevatorUpIcon &&
                elevatorDownIcon == that.elevatorDownIcon &&
                escalatorUpIcon == that.escalatorUpIcon &&
                escalatorDownIcon == that.escalatorDownIcon &&
                rampUpIcon == that.rampUpIcon &&
                rampDownIcon == that.rampDownIcon &&
                stairsUpIcon == that.stairsUpIcon &&
                stairsDownIcon == that.stairsDownIcon &&
                buildingGateIcon == that.buildingGateIcon &&
                Objects.equals(isAddStartDash, that.isAddStartDash) &&
                Objects.equals(isAddEndDash, that.isAddEndDash) &&
                Objects.equals(hiddenTranslucentPaths, that.hiddenTranslucentPaths);
    }

    public int getArrowIcon() {
        return arrowIcon;
    }

    public float getArrowIconSize() {
        return arrowIconSize;
    }

    public float getArrowSymbolSpacing() {
        return arrowSymbolSpacing;
    }

    public int getBuildingGateIcon() {
        return buildingGateIcon;
    }

    public float getConnectorIconSize() {
        return connectorIconSize;
    }

    public int getDashLineColor() {
        return dashLineColor;
    }

    public int getElevatorDownIcon() {
        return elevatorDownIcon;
    }

    public int getElevatorUpIcon() {
        return elevatorUpIcon;
    }

    public int getEndIcon() {
        return endIcon;
    }

    public int getEscalatorDownIcon() {
        return escalatorDownIcon;
    }

    public int getEscalatorUpIcon() {
        return escalatorUpIcon;
    }

    /**
     * Returns null when the flag was never set, so unboxing it straight into a boolean throws
     * NullPointerException.
     */
    public Boolean getHiddenTranslucentPaths() {
        return hiddenTranslucentPaths;
    }

    public int getIndoorLineColor() {
        return indoorLineColor;
    }

    public int getOutdoorLineColor() {
        return outdoorLineColor;
    }

    public int getRampDownIcon() {
        return rampDownIcon;
    }

    public int getRampUpIcon() {
        return rampUpIcon;
    }

    public int getStairsDownIcon() {
        return stairsDownIcon;
    }

    public int getStairsUpIcon() {
        return stairsUpIcon;
    }

    public float getStartEndIconSize() {
        return startEndIconSize;
    }

    public int getStartIcon() {
        return startIcon;
    }

    /**
     * Hashes the same twenty-two fields that equals checks, so equal objects get equal hashes. The
     * boxed Float hash follows the same NaN and signed-zero rules as Float.compare.
     */
    @Override
    public int hashCode() {
        return Objects.hash(indoorLineColor, outdoorLineColor, dashLineColor, arrowSymbolSpacing, connectorIconSize, startEndIconSize, arrowIconSize, arrowIcon, startIcon, endIcon, elevatorUpIcon, elevatorDownIcon, escalatorUpIcon, escalatorDownIcon, rampUpIcon, rampDownIcon, stairsUpIcon, stairsDownIcon, buildingGateIcon, isAddStartDash, isAddEndDash, hiddenTranslucentPaths);
    }

    /**
     * Like isAddStartDash, this returns null until its setter runs, so a caller testing it in an
     * if must handle null first.
     */
    public Boolean isAddEndDash() {
        return isAddEndDash;
    }

    public Boolean isAddStartDash() {
        return isAddStartDash;
    }

    /**
     * Takes a primitive boolean, so this setter can't put the flag back to null.
     * setHiddenTranslucentPaths, by contrast, accepts null.
     */
    public WalkRouteResource setAddEndDash(boolean addEndDash) {
        isAddEndDash = addEndDash;
        return this;
    }

    public WalkRouteResource setAddStartDash(boolean addStartDash) {
        isAddStartDash = addStartDash;
        return this;
    }

    /**
     * Each setter returns this so options can be chained, for example new
     * WalkRouteResource().setArrowIcon(a).setArrowIconSize(12f). No setter checks its argument.
     */
    public WalkRouteResource setArrowIcon(int arrowIcon) {
        this.arrowIcon = arrowIcon;
        return this;
    }

    public WalkRouteResource setArrowIconSize(float arrowIconSize) {
        this.arrowIconSize = arrowIconSize;
        return this;
    }

    public WalkRouteResource setArrowSymbolSpacing(float arrowSymbolSpacing) {
        this.arrowSymbolSpacing = arrowSymbolSpacing;
        return this;
    }

    public WalkRouteResource setBuildingGateIcon(int buildingGateIcon) {
        this.buildingGateIcon = buildingGateIcon;
        return this;
    }

    public WalkRouteResource setConnectorIconSize(float connectorIconSize) {
        this.connectorIconSize = connectorIconSize;
        return this;
    }

    public WalkRouteResource setDashLineColor(int dashLineColor) {
        this.dashLineColor = dashLineColor;
        return this;
    }

    public WalkRouteResource setElevatorDownIcon(int elevatorDownIcon) {
        this.elevatorDownIcon = elevatorDownIcon;
        return this;
    }

    public WalkRouteResource setElevatorUpIcon(int elevatorUpIcon) {
        this.elevatorUpIcon = elevatorUpIcon;
        return this;
    }

    public WalkRouteResource setEndIcon(int endIcon) {
        this.endIcon = endIcon;
        return this;
    }

    public WalkRouteResource setEscalatorDownIcon(int escalatorDownIcon) {
        this.escalatorDownIcon = escalatorDownIcon;
        return this;
    }

    public WalkRouteResource setEscalatorUpIcon(int escalatorUpIcon) {
        this.escalatorUpIcon = escalatorUpIcon;
        return this;
    }

    /**
     * Accepts null, which writeToParcel stores as byte 0 and the Parcel constructor reads back as
     * null.
     */
    public WalkRouteResource setHiddenTranslucentPaths(Boolean hiddenTranslucentPaths) {
        this.hiddenTranslucentPaths = hiddenTranslucentPaths;
        return this;
    }

    public WalkRouteResource setIndoorLineColor(int indoorLineColor) {
        this.indoorLineColor = indoorLineColor;
        return this;
    }

    public WalkRouteResource setOutdoorLineColor(int outdoorLineColor) {
        this.outdoorLineColor = outdoorLineColor;
        return this;
    }

    public WalkRouteResource setRampDownIcon(int rampDownIcon) {
        this.rampDownIcon = rampDownIcon;
        return this;
    }

    public WalkRouteResource setRampUpIcon(int rampUpIcon) {
        this.rampUpIcon = rampUpIcon;
        return this;
    }

    public WalkRouteResource setStairsDownIcon(int stairsDownIcon) {
        this.stairsDownIcon = stairsDownIcon;
        return this;
    }

    public WalkRouteResource setStairsUpIcon(int stairsUpIcon) {
        this.stairsUpIcon = stairsUpIcon;
        return this;
    }

    public WalkRouteResource setStartEndIconSize(float startEndIconSize) {
        this.startEndIconSize = startEndIconSize;
        return this;
    }

    public WalkRouteResource setStartIcon(int startIcon) {
        this.startIcon = startIcon;
        return this;
    }

    /**
     * Lists every field by name, with unset flags printed as null.
     */
    @Override
    public String toString() {
        return "WalkRouteResource{" +
                "indoorLineColor=" + indoorLineColor +
                ", outdoorLineColor=" + outdoorLineColor +
                ", dashLineColor=" + dashLineColor +
                ", arrowSymbolSpacing=" + arrowSymbolSpacing +
                ", connectorIconSize=" + connectorIconSize +
                ", startEndIconSize=" + startEndIconSize +
                ", arrowIconSize=" + arrowIconSize +
                ", arrowIcon=" + arrowIcon +
                ", startIcon=" + startIcon +
                ", endIcon=" + endIcon +
                ", elevatorUpIcon=" + elevatorUpIcon +
                ", elevatorDownIcon=" + elevatorDownIcon +
                ", escalatorUpIcon=" + escalatorUpIcon +
                ", escalatorDownIcon=" + escalatorDownIcon +
                ", rampUpIcon=" + rampUpIcon +
                ", rampDownIcon=" + rampDownIcon +
                ", stairsUpIcon=" + stairsUpIcon +
                ", stairsDownIcon=" + stairsDownIcon +
                ", buildingGateIcon=" + buildingGateIcon +
                ", isAddStartDash=" + isAddStartDash +
                ", isAddEndDash=" + isAddEndDash +
                ", hiddenTranslucentPaths=" + hiddenTranslucentPaths +
                '}';
    }

    /**
     * Returns 0 because only ints, floats and bytes are written, none of them file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them, so adding a field means adding
     * it at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(indoorLineColor);
        parcel.writeInt(outdoorLineColor);
        parcel.writeInt(dashLineColor);
        parcel.writeFloat(arrowSymbolSpacing);
        parcel.writeFloat(connectorIconSize);
        parcel.writeFloat(startEndIconSize);
        parcel.writeFloat(arrowIconSize);
        parcel.writeInt(arrowIcon);
        parcel.writeInt(startIcon);
        parcel.writeInt(endIcon);
        parcel.writeInt(elevatorUpIcon);
        parcel.writeInt(elevatorDownIcon);
        parcel.writeInt(escalatorUpIcon);
        parcel.writeInt(escalatorDownIcon);
        parcel.writeInt(rampUpIcon);
        parcel.writeInt(rampDownIcon);
        parcel.writeInt(stairsUpIcon);
        parcel.writeInt(stairsDownIcon);
        parcel.writeInt(buildingGateIcon);
        // Encodes each flag as one byte: null as 0, true as 1, false as 2. For example,
        // isAddStartDash false writes 2, which the constructor turns back into false because it is
        // neither 0 nor 1.
        parcel.writeByte((byte) (isAddStartDash == null ? 0 : isAddStartDash ? 1 : 2));
        parcel.writeByte((byte) (isAddEndDash == null ? 0 : isAddEndDash ? 1 : 2));
        parcel.writeByte((byte) (hiddenTranslucentPaths == null ? 0 : hiddenTranslucentPaths ? 1 : 2));
    }
}
