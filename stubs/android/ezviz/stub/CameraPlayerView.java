// Stands in for the camera cloud SDK's player (the EZVIZ "ysy" service and its video renderer,
// not rebuilt here): a plain view that shows, as text, the camera, stream and token it was given
// and whether it is playing.
package ezviz.stub;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class CameraPlayerView extends TextView {

    private String deviceSerial;
    private String accessToken;
    private boolean encrypted;
    // null: live stream; else the playback day (yyyy-MM-dd)
    private String playbackDay;
    private boolean playing;

    public CameraPlayerView(Context context) {
        this(context, null);
    }

    public CameraPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#202020"));
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setLineSpacing(0, 1.3f);
        update();
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
        update();
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        update();
    }

    /** Encrypted cameras need their verify code to be shown. */
    public void setPlayVerifyCode(String verifyCode) {
        encrypted = verifyCode != null && verifyCode.length() > 0;
        update();
    }

    public void setLive() {
        playbackDay = null;
        update();
    }

    public void setPlayback(String day) {
        playbackDay = day;
        update();
    }

    /** Starts the stream; false when the camera or the token is missing. */
    public boolean startPlay() {
        if (deviceSerial == null || deviceSerial.length() == 0 || accessToken == null || accessToken.length() == 0) {
            return false;
        }
        playing = true;
        update();
        return true;
    }

    public void stopPlay() {
        playing = false;
        update();
    }

    public boolean isPlaying() {
        return playing;
    }

    private void update() {
        StringBuilder sb = new StringBuilder();
        sb.append("摄像头：").append(deviceSerial == null ? "" : deviceSerial);
        sb.append("\n码流：").append(playbackDay == null ? "实时预览" : "回放 " + playbackDay);
        if (encrypted) {
            sb.append("\n视频加密：已设置验证码");
        }
        sb.append("\n令牌：").append(accessToken == null ? "未获取" : accessToken);
        sb.append("\n状态：").append(playing ? "播放中" : "已停止");
        setText(sb.toString());
    }
}
