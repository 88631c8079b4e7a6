package Numerator;

/**
 * The link to the taxi meter. No meter is paired on this device, so the link stays unconnected
 * and writes go nowhere.
 */
public class BluetoothChatService {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTED = 3;

    private int mState = STATE_NONE;

    public synchronized int getState() {
        return mState;
    }

    /** Sends the bytes to the meter; nothing is sent while not connected. */
    public void write(byte[] out) {
        if (getState() != STATE_CONNECTED)
            return;
    }
}
