/*
 * obtain takes an instance from a linked free list under gRecyclerLock, or allocates one, and
 * fills it either from raw values or from a MotionEvent; recycle pushes it back. Samples sit in
 * one float array as x, y and pressure per pointer per sample. Times are kept in nanoseconds, and
 * coordinates are stored minus an offset that the getters add back. getX, getY and getPressure
 * read the newest sample, and the historical getters read the older ones.
 */
package forui.android.OmniNotePro.Structs;

import android.view.MotionEvent;

/**
 * Recyclable pen event holding an action code and a batch of
 * x/y/pressure samples with their event times.
 */

public class PenEvent {
    public static final int ACTION_DOWN         = 0;
    public static final int ACTION_UP           = 1;
    public static final int ACTION_MOVE         = 2;
    public static final int ACTION_CANCEL       = 3;
    public static final int ACTION_NONE  = 4;

    private static final boolean TRACK_RECYCLED_LOCATION = false;
    private static Object gRecyclerLock = new Object();
    /**
     * Count of events on the free list, capped by MAX_RECYCLED.
     */
    private static int gRecyclerUsed = 0;
    private static final int MAX_RECYCLED = 10;
    private static PenEvent gRecyclerTop = null;

    private PenEvent mNext;

    /**
     * Times come in as milliseconds and are stored multiplied by this, so the getters divide by it
     * again.
     */
    private static final long MS_PER_NS = 1000000;
    private long mDownTimeNano;
    private int mAction;

    private int mNumPointers;
    /**
     * Index of the newest sample's time, which also equals the number of older samples reported by
     * getHistorySize.
     */
    private int mLastEventTimeNanoSampleIndex;
    /**
     * Offset in mDataSamples of the newest sample's first value.
     */
    private int mLastDataSampleIndex;
    private long[] mEventTimeNanoSamples;
    //dx,dy,pressure*mNumPointer
    private float[] mDataSamples;
    private int mNumSamples;
    private static final int SAMPLE_X = 0;
    private static final int SAMPLE_Y = 1;
    private static final int SAMPLE_PRESSURE = 2;
    private static final int NUM_SAMPLE_DATA = 3;
    private static final int BASE_AVAIL_SAMPLES = 8;
    private float mXOffset;
    private float mYOffset;

    private boolean mRecycled;
    private RuntimeException mRecycledLocation;

    private PenEvent(int initialCapacity) {
        mDataSamples = new float[initialCapacity * NUM_SAMPLE_DATA];
        mEventTimeNanoSamples = new long[initialCapacity];
    }

    static private PenEvent obtain(int numSamples) {
        PenEvent ev;
        synchronized (gRecyclerLock) {
            if (gRecyclerTop == null) {
                int sampleAlloc = BASE_AVAIL_SAMPLES;
                // A new event holds at least BASE_AVAIL_SAMPLES samples, and a pooled one keeps
                // its arrays, growing them only when they are too small.
                if (sampleAlloc < numSamples) {
                    sampleAlloc = numSamples;
                }
                return new PenEvent(sampleAlloc);
            }
            ev = gRecyclerTop;
            gRecyclerTop = ev.mNext;
            gRecyclerUsed -= 1;
        }
        // Clearing mRecycled lets the caller recycle this event again later.
        ev.mRecycledLocation = null;
        ev.mRecycled = false;
        ev.mNext = null;

        if (ev.mEventTimeNanoSamples.length < numSamples) {
            ev.mEventTimeNanoSamples = new long[numSamples];
        }
        int neededDataSamplesLength = numSamples * NUM_SAMPLE_DATA;
        if (ev.mDataSamples.length < neededDataSamplesLength) {
            ev.mDataSamples = new float[neededDataSamplesLength];
        }
        return ev;
    }

    static public PenEvent obtain(long downTime, long eventTime,
            int action, float x, float y, float pressure) {
        PenEvent ev = obtain(1);
        ev.mDownTimeNano = downTime * MS_PER_NS;
        ev.mAction = action;
        ev.mXOffset = ev.mYOffset = 0;
        ev.mNumPointers = 1;
        ev.mNumSamples = 1;
        ev.mLastDataSampleIndex = 0;
        ev.mLastEventTimeNanoSampleIndex = 0;
        ev.mEventTimeNanoSamples[0] = eventTime * MS_PER_NS;
        ev.setPointerCoordsAtSampleIndex(0 /*sampleIndex*/, x, y, pressure);
        return ev;
    }

    static public PenEvent obtain(MotionEvent e) {
        int historySize = e.getHistorySize();
        PenEvent ev;
        if (historySize == 0) {
            ev = obtain(e.getDownTime(), e.getEventTime(),
                    e.getAction(), e.getX(), e.getY(), e.getPressure());
            return ev;
        }
        // Historical sample 0 becomes the first sample and the current one the last. So with three
        // historical samples, getHistorySize returns 3 and getX gives the current point. Only
        // pointer 0 is copied.
        ev = obtain(e.getDownTime(), e.getHistoricalEventTime(0),
                e.getAction(), e.getHistoricalX(0), e.getHistoricalY(0), e.getHistoricalPressure(0));
        for(int h=1; h < historySize; h++) {
            ev.addBatch(e.getHistoricalEventTime(h),
                    e.getHistoricalX(h), e.getHistoricalY(h), e.getHistoricalPressure(h));
        }
        ev.addBatch(e.getEventTime(), e.getX(), e.getY(), e.getPressure());
        return ev;
    }

    public final void recycle() {
        // Recycling twice throws, and once the pool holds MAX_RECYCLED events, further ones are
        // simply left off the list.
        if (mRecycled) {
            throw new RuntimeException(toString() + " recycled twice!");
        }
        mRecycled = true;

        synchronized (gRecyclerLock) {
            if (gRecyclerUsed < MAX_RECYCLED) {
                gRecyclerUsed++;
                mNumSamples = 0;
                mNext = gRecyclerTop;
                gRecyclerTop = this;
            }
        }
    }

    public final void scale(float scale) {
        mXOffset *= scale;
        mYOffset *= scale;
        float[] history = mDataSamples;
        // Pressure is left alone. Scaling both the offsets and the stored x and y scales what getX
        // returns: a stored 3 with offset 1 reads 4, and after scale(2) it reads 6 + 2 = 8.
        int length = mNumPointers * mNumSamples * NUM_SAMPLE_DATA;
        for (int i = 0; i < length; i += NUM_SAMPLE_DATA) {
             history[i + SAMPLE_X] *= scale;
             history[i + SAMPLE_Y] *= scale;
        }
    }

    public final int getAction() {
        return mAction;
    }
    public final long getDownTime() {
        return mDownTimeNano / MS_PER_NS;
    }

    public final long getEventTime() {
        return mEventTimeNanoSamples[mLastEventTimeNanoSampleIndex] / MS_PER_NS;
    }

    public final float getX() {
        return mDataSamples[mLastDataSampleIndex + SAMPLE_X] + mXOffset;
    }

    public final float getY() {
        return mDataSamples[mLastDataSampleIndex + SAMPLE_Y] + mYOffset;
    }

    public final float getPressure() {
        return mDataSamples[mLastDataSampleIndex + SAMPLE_PRESSURE];
    }


    public final float getX(int pointerIndex) {
        // Each sample holds three values per pointer, so pointer p sits p * 3 floats past the
        // sample start; every obtain sets one pointer.
        return mDataSamples[mLastDataSampleIndex
                                    + pointerIndex * NUM_SAMPLE_DATA
                                    + SAMPLE_X] + mXOffset;
    }

    public final float getY(int pointerIndex) {
        return mDataSamples[mLastDataSampleIndex
                                    + pointerIndex * NUM_SAMPLE_DATA
                                    + SAMPLE_Y] + mYOffset;
    }


    public final int getHistorySize() {
        return mLastEventTimeNanoSampleIndex;
    }

    public final long getHistoricalEventTime(int pos) {
        return mEventTimeNanoSamples[pos] / MS_PER_NS;
    }


    public final float getHistoricalX(int pos) {
        // Sample pos starts at mNumPointers * pos * 3, so with one pointer, sample 2 starts at
        // float 6.
        return mDataSamples[mNumPointers*pos*NUM_SAMPLE_DATA + SAMPLE_X] + mXOffset;
    }

    public final float getHistoricalPressure(int pos) {
        return mDataSamples[mNumPointers*pos*NUM_SAMPLE_DATA + SAMPLE_PRESSURE];
    }

    public final float getHistoricalY(int pos) {
        return mDataSamples[mNumPointers*pos*NUM_SAMPLE_DATA + SAMPLE_Y] + mYOffset;
    }

    public void setHistoricalPoint(int pos, float x, float y) {
        // Stored minus the offsets, so getHistoricalX and getHistoricalY return the given x and y.
        mDataSamples[mNumPointers*pos*NUM_SAMPLE_DATA + SAMPLE_X] = x - mXOffset;
        mDataSamples[mNumPointers*pos*NUM_SAMPLE_DATA + SAMPLE_Y] = y - mYOffset;
    }

    private final void incrementNumSamplesAndReserveStorage(int dataSampleStride) {
        // The time array grows by BASE_AVAIL_SAMPLES when full, for example from 8 to 16 slots.
        if (mNumSamples == mEventTimeNanoSamples.length) {
            long[] newEventTimeSamples = new long[mNumSamples + BASE_AVAIL_SAMPLES];
            System.arraycopy(mEventTimeNanoSamples, 0, newEventTimeSamples, 0, mNumSamples);
            mEventTimeNanoSamples = newEventTimeSamples;
        }
        int availDataSamplesLength = mLastDataSampleIndex + dataSampleStride;
        // The next sample starts one stride past the newest. With 24 floats and the newest at 21,
        // the next starts at 24, which does not fit, so the array grows to 24 + 8 * 3 = 48.
        if ((availDataSamplesLength + dataSampleStride) >
                mDataSamples.length) {
            float[] newDataSamples = new float[availDataSamplesLength + BASE_AVAIL_SAMPLES * dataSampleStride];
            System.arraycopy(mDataSamples, 0, newDataSamples, 0, availDataSamplesLength);
            mDataSamples = newDataSamples;
        }
        mLastEventTimeNanoSampleIndex = mNumSamples;
        mLastDataSampleIndex = availDataSamplesLength;
        mNumSamples += 1;
    }

    public final void offsetLocation(float deltaX, float deltaY) {
        // Shifts every sample at once through the offsets, leaving the stored values as they are.
        mXOffset += deltaX;
        mYOffset += deltaY;
    }

    public final void addBatch(long eventTime, float x, float y, float pressure) {
        incrementNumSamplesAndReserveStorage(NUM_SAMPLE_DATA);
        mEventTimeNanoSamples[mLastEventTimeNanoSampleIndex] = eventTime * MS_PER_NS;
        setPointerCoordsAtSampleIndex(mLastDataSampleIndex, x, y, pressure);
    }

    private final void setPointerCoordsAtSampleIndex(int sampleIndex, float x, float y, float pressure) {
        float[] dataSamplesArray = mDataSamples;
        dataSamplesArray[sampleIndex + SAMPLE_X] = x - mXOffset;
        dataSamplesArray[sampleIndex + SAMPLE_Y] = y - mYOffset;
        dataSamplesArray[sampleIndex + SAMPLE_PRESSURE] = pressure;
    }
}
