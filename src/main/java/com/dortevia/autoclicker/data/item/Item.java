/*
 * A named entry of the items table that is passed between components as a Parcelable. Identity is
 * the name alone: equals and hashCode use only name, matching the table's primary key, so two
 * items with the same name but different settings compare equal. The parcel constructor and
 * writeToParcel must list fields in the same order and types, and that order also matches the main
 * constructor's parameters.
 */
package com.dortevia.autoclicker.data.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;
import com.dortevia.autoclicker.ListItem;

public class Item implements Parcelable, ListItem {

    private final String name;

    private int timeData;

    private int cycleData;

    private int interval;

    private final int type;

    private int cycle;

    private int swipeDuration;

    private boolean parallel;

    private int rotation;

    private String targets;

    private String packageName;

    private boolean selected;

    /**
     * Java evaluates arguments left to right, so these reads consume the parcel in exactly the
     * order writeToParcel writes: name, type, timeData, cycleData, interval, cycle, swipeDuration,
     * parallel, rotation, targets, packageName, selected. Booleans arrive as ints, and only 1
     * counts as true.
     */
    public Item(Parcel in) {
        this(in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                in.readInt(), in.readInt(), in.readInt() == 1, in.readInt(), in.readString(),
                in.readString(), in.readInt() == 1);
    }

    public Item(String name, int type, int timeData, int cycleData, int interval, int cycle,
                int swipeDuration, boolean parallel, int rotation, String targets, String packageName,
                boolean selected) {
        this.name = name;
        this.type = type;
        this.timeData = timeData;
        this.cycleData = cycleData;
        this.interval = interval;
        this.cycle = cycle;
        this.swipeDuration = swipeDuration;
        this.parallel = parallel;
        this.rotation = rotation;
        this.targets = targets;
        this.packageName = packageName;
        this.selected = selected;
    }

    /**
     * Copies every field of item under a new name, which makes a distinct item for equals. The
     * targets and packageName references are shared with the source item.
     */
    public Item(String name, Item item) {
        this(name, item.getType(), item.getTimeData(), item.getCycleData(), item.getInterval(),
                item.getCycle(), item.getSwipeDuration(), item.isParallel(), item.getRotation(),
                item.getTargets(), item.getPackageName(), item.isSelected());
    }

    public String getName() {
        return this.name;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setTargets(String targets) {
        this.targets = targets;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getType() {
        return this.type;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getTimeData() {
        return this.timeData;
    }

    public int getCycleData() {
        return this.cycleData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getInterval() {
        return this.interval;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison means a subclass instance never equals an Item.
        if (o == null || getClass() != o.getClass()) return false;
        Item item = (Item) o;
        // Objects.equal treats two null names as equal. hashCode below hashes the same single
        // field, which keeps equals and hashCode consistent.
        return Objects.equal(this.name, item.name);
    }

    public int getCycle() {
        return this.cycle;
    }

    public int getRotation() {
        return this.rotation;
    }

    public String getTargets() {
        return this.targets;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.name);
    }

    public String getPackageName() {
        return this.packageName;
    }

    public int getSwipeDuration() {
        return this.swipeDuration;
    }

    public boolean isParallel() {
        return this.parallel;
    }

    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public String toString() {
        // Only the first five fields appear in this text.
        return "Name(" + this.name + ") Type (" + this.type + ") TimeData(" + this.timeData + ") CycleData(" + this.cycleData + ") Interval(" + this.interval + ")";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeInt(this.timeData);
        dest.writeInt(this.cycleData);
        dest.writeInt(this.interval);
        dest.writeInt(this.cycle);
        dest.writeInt(this.swipeDuration);
        // Booleans are written as 1 or 0 to match the parcel constructor's check for 1.
        dest.writeInt(this.parallel ? 1 : 0);
        dest.writeInt(this.rotation);
        dest.writeString(this.targets);
        dest.writeString(this.packageName);
        dest.writeInt(this.selected ? 1 : 0);
    }

    /**
     * Parcelable requires this creator. createFromParcel delegates to the parcel constructor, and
     * newArray returns an array of nulls of the requested size.
     */
    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
