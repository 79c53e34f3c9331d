/*
 * Immutable Parcelable bundle of the settings for one clicking run. It carries them across process
 * or component boundaries, and the flags are stored as ints. writeToParcel and the Parcel
 * constructor must keep the same field order, or values land in the wrong fields.
 */
package com.dortevia.autoclicker.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One run of the clicking engine, built from the profile when go is pressed. type is the stop
 * rule: 0 runs until cancelled, 1 stops after timeData seconds, 2 after cycleData cycles. interval is the pause in ms after each target, cycle the pause in ms after each
 * cycle, swipeDuration the length of a swipe in ms. targets is "x,y[,endX,endY][,tag]" entries
 * joined by ':', where a tag is that target's own pause in ms. random is the largest offset in
 * px, or -1 when off; parallel and autoStop are 1 for on.
 */
public class ClickConfig implements Parcelable {

    private final int type;

    private final int timeData;

    private final int cycleData;

    private final int interval;

    private final int cycle;

    private final int swipeDuration;

    private final int parallel;

    private final String targets;

    private final int random;

    private final int autoStop;

    public ClickConfig(int type, int timeData, int cycleData, int interval, int cycle,
                       int swipeDuration, int parallel, String targets, int random, int autoStop) {
        this.type = type;
        this.timeData = timeData;
        this.cycleData = cycleData;
        this.interval = interval;
        this.cycle = cycle;
        this.swipeDuration = swipeDuration;
        this.parallel = parallel;
        this.targets = targets;
        this.random = random;
        this.autoStop = autoStop;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: seven ints, the target
     * string, then random and autoStop. Adding or moving a field means changing both places.
     */
    protected ClickConfig(Parcel in) {
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                in.readInt(), in.readString(), in.readInt(), in.readInt());
    }

    public int getType() {
        return type;
    }

    public int getTimeData() {
        return timeData;
    }

    public int getCycleData() {
        return cycleData;
    }

    public int getInterval() {
        return interval;
    }

    public int getCycle() {
        return cycle;
    }

    public int getSwipeDuration() {
        return swipeDuration;
    }

    public boolean isParallel() {
        // Only 1 counts as on, so 0, 2 or -1 all read as off.
        return parallel == 1;
    }

    public String getTargets() {
        // Passed on as the raw joined string. Nothing here splits or checks it.
        return targets;
    }

    public int getRandom() {
        return random;
    }

    public boolean isAutoStop() {
        // Same rule as isParallel: only 1 turns auto-stop on.
        return autoStop == 1;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(timeData);
        dest.writeInt(cycleData);
        dest.writeInt(interval);
        dest.writeInt(cycle);
        dest.writeInt(swipeDuration);
        dest.writeInt(parallel);
        // The string sits between the ints here, and the constructor reads it at the same place.
        dest.writeString(targets);
        dest.writeInt(random);
        dest.writeInt(autoStop);
    }

    /**
     * Parcelable requires this static field, which Android uses to rebuild instances from a
     * Parcel.
     */
    public static final Creator<ClickConfig> CREATOR = new Creator<ClickConfig>() {
        @Override
        public ClickConfig createFromParcel(Parcel in) {
            return new ClickConfig(in);
        }

        @Override
        public ClickConfig[] newArray(int size) {
            // Creates an empty array sized for the platform to fill.
            return new ClickConfig[size];
        }
    };
}
