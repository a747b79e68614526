package cn.gundam.sdk.shell.open;

/**
 * Stand-in for the UC SDK's game parameters: the game's UC id and the orientation of the SDK's
 * screens.
 */
public class ParamInfo {

    private int mGameId;
    private UCOrientation mOrientation;

    public int getGameId() {
        return mGameId;
    }

    public void setGameId(int gameId) {
        mGameId = gameId;
    }

    public void setOrientation(UCOrientation orientation) {
        mOrientation = orientation;
    }
}
