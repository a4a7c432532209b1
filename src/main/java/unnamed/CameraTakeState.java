/*
 * Packs camera capture state into one int: bit 0 says whether capture is running, bit 4 (0x10)
 * whether the recorded segment is non-empty, and bit 28 holds a further flag. Each setter clears
 * its own bit and then ORs in the new value, leaving the other bits intact.
 */
package unnamed;

public class CameraTakeState {

    public static int STATE_IDLE = 0x00000000;
    public static int STATE_TAKING = 0x00000001;
    public static int SEGMENT_EMPTY_VALUE = 0x00000000;
    public static int STATE_BIT_16 = 0x00000010;
    public static int FLAG_BIT_28 = 0x10000000;
    
    public static int STATE_MASK = 0x00000001;
    public static int SEGMENT_NOT_EMPTY_FLAG = 0x00000010;

    public int takeState = 0;

    public void setTakeStateValue(int state) {
        // The argument is ORed in without masking, so it must be STATE_IDLE or STATE_TAKING to
        // touch only bit 0; for example, takeState 0x11 with STATE_IDLE gives 0x10.
        takeState &= ~STATE_MASK;
        takeState |= state;
        PartyLog.debug("CameraTakesState", "setTakeState:("+state+") " + takeState);
    }

    public boolean isTaking() {
        return hasState(STATE_MASK, STATE_TAKING);
    }

    public void setSegmentEmpty(boolean isEmpty) {
        takeState &= ~SEGMENT_NOT_EMPTY_FLAG;
        takeState |= (isEmpty ? SEGMENT_EMPTY_VALUE : SEGMENT_NOT_EMPTY_FLAG);
        PartyLog.debug("CameraTakesState", "setRecordedSegmentEmpty:("+isEmpty+") " + takeState);
    }

    public boolean isSegmentEmpty() {
        return (takeState & SEGMENT_NOT_EMPTY_FLAG) == SEGMENT_EMPTY_VALUE;
    }

    public boolean hasState(int mask, int state) {
        return (takeState & mask) == state;
    }

    public void setFlag(boolean add) {
        takeState &= ~FLAG_BIT_28;
        takeState |= (add ? FLAG_BIT_28 : 0);
    }

    public boolean isFlagSet() {
        return hasState(FLAG_BIT_28, FLAG_BIT_28);
    }
}
