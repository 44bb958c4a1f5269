/*
 * Loads a live channel's broadcast schedule for seven days, shows it in list adapters, and turns
 * list taps into live playback, timed replay or reservations. getPrograms fills one adapter per
 * day index, plus a five-row adapter that starts at today's on-air program. When a past program is
 * tapped, resetUrl adds begin and end times to the channel URL and hands it to the activity. A
 * one-second timer counts played seconds, and getCurrentTime and newPositionPlay read that count.
 * The adapters, the click listener and the reservation callbacks all share today, week and
 * replayTime.
 */
package smc.ng.activity.player.data;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.ReserveManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.data.pojo.BroadcastProgram;
import smc.ng.data.pojo.ReserveInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.R;
import smc.ng.fristvideo.activity.MyLoginActivity;

public class LiveProgramsData {
    /**
     * Owning screen. It supplies the channel info, the player and the URL that every request and
     * replay step reads.
     */
    private VideoPlayerActivity activity;
    private LiveModel liveModel;
    /**
     * Seven adapters indexed 0 to 6. Each index is a day offset relative to today, set in
     * getPrograms.
     */
    private List<LiveProgramAdapter> liveProgramAdapters;
    /**
     * Holds at most five of today's programs, starting at the one on air when today's schedule
     * arrived.
     */
    private LiveProgramAdapter partProgramAdapter;
    private List<OnRefreshListener> onRefreshDayListeners;
    private OnRefreshListener onRefreshTodayListener;

    /**
     * Day index the user selected with selectWeek. It decides which day list onItemClickListener
     * reads and which adapter the callbacks refresh.
     */
    private int week;

    /**
     * Start time formatted by Public.formatter. getView compares it against each row's start to
     * mark the program being replayed. It stays null until the first replay tap.
     */
    private String replayTime; // 正在回看的节目时间

    /* 开始-计时 */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Seconds of replay played so far. The timer increments it only while the player is playing,
     * capped at duration.
     */
    private int currentSecond;
    /**
     * Replay length in seconds. It is 7200 when no end time is known.
     */
    private int duration;
    /**
     * Time of day of the replay start, in seconds since midnight, taken from the URL.
     */
    private long beginSecond; // 开始时长（秒）
    /**
     * Time-of-day text (HH:mm:ss) of the replay end, cut from the end= parameter.
     */
    private String replayEnd;
    /* 结束-计时 */

    private int today;

    public LiveProgramsData(VideoPlayerActivity activity) {
        this.activity = activity;
        liveModel = LiveModel.live;

        liveProgramAdapters = new ArrayList<>();
        // Exactly seven day adapters are created here, so index 0 to 6 lookups elsewhere never
        // miss.
        for (int i = 0; i < 7; i++) {
            liveProgramAdapters.add(new LiveProgramAdapter());
        }
        partProgramAdapter = new LiveProgramAdapter();
        onRefreshDayListeners = new ArrayList<>();
        mTimer = new Timer();
    }

    /**
     * Clears all lists and requests all seven days again, so each async reply fills an empty
     * adapter.
     */
    public void getPrograms() {
        liveModel = LiveModel.live;
        for(LiveProgramAdapter adapter : liveProgramAdapters){
            adapter.clearDatas();
        }
        partProgramAdapter.clearDatas();
        today = Public.getWeek(new Date(Public.currentTimeMillis()));
        // Start offset is minus today, so index 0 maps to today minus today days. For example, if
        // today is 3, indexes 0 to 6 request the dates from three days ago to three days ahead,
        // and index 3 is the current date.
        int i = 0 - today;
        for (int index = 0; index < 7; i++, index++) {
            getPrograms(activity, new Date(Public.currentTimeMillis() + i * 24L * 60L * 60L * 1000L), index);
        }
    }

    /**
     * Requests one day's schedule and fills the adapter at position. Replies arrive asynchronously
     * and in any order.
     */
    private void getPrograms(final VideoPlayerActivity activity, final Date date, final int position) {
        QLHttpUtil httpUtil = new SMCHttpGet(activity);
        httpUtil.setUrl(Public.getUrl("/pms-service/broadcast/broadcast_program_list"));
        httpUtil.setName("节目预告");
        Map<String, Object> entity = new HashMap<>();
        entity.put("channelId", String.valueOf(activity.getVideoInfo().getVideoId()));
        // The service takes the day as yyyyMMdd and returns up to 1000 programs from offset 0.
        entity.put("dateTime", new SimpleDateFormat("yyyyMMdd").format(date));
        entity.put("start", "0");
        entity.put("limit", "1000");
        httpUtil.setEntity(entity);
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                // Only a body starting with "[" is parsed as a JSON array. Any other reply leaves
                // the day list empty, but the listeners below still fire.
                if (reply.getReplyMsg() != null && reply.getReplyMsgAsString().startsWith("[")) {
                    List<BroadcastProgram> broadcastPrograms = Public.getGson().fromJson(
                            reply.getReplyMsg().toString(),
                            new TypeToken<List<BroadcastProgram>>() {
                            }.getType()
                    );
                    if (broadcastPrograms != null && !broadcastPrograms.isEmpty()) {
                        for (BroadcastProgram bp : broadcastPrograms) {
                            // Stores the display time string once here, so getView only reads it.
                            bp.setTime(Public.formatterTime.format(bp.getStartTime()));
                            liveProgramAdapters.get(position).datas.add(bp);
                        }
                        liveProgramAdapters.get(position).notifyDataSetChanged();
                        // Builds the short list only from today's reply, starting at the on-air
                        // program. If nothing has started yet, getPlayingLiveProgram returns -1
                        // and the start is clamped to 0.
                        if (position == today) {
                            if (!liveProgramAdapters.isEmpty()) {
                                int index = Math.max(getPlayingLiveProgram(), 0);
                                int count = 0;
                                while (count < 5 && index < liveProgramAdapters.get(today).datas.size()) {
                                    partProgramAdapter.datas.add(liveProgramAdapters.get(today).datas.get(index));
                                    index++;
                                    count++;
                                }
                                partProgramAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                // Day listeners hear about every position whether or not any programs came back.
                // The today listener fires only for today's index.
                for (OnRefreshListener listener : onRefreshDayListeners) {
                    listener.refresh(position);
                }
                if (position == today) {
                    if (onRefreshTodayListener != null) {
                        onRefreshTodayListener.refresh(today);
                    }
                }
            }
        });
    }

    public void selectWeek(int week) {
        this.week = week;
    }

    /**
     * Scans today's list in order and returns the last program whose start is already past. It
     * stops at the first future start, so the list is taken to be ordered by start time. The
     * result is -1 for an empty list or when nothing has started.
     */
    public int getPlayingLiveProgram() {
        int position = -1;
        List<BroadcastProgram> datas = liveProgramAdapters.get(today).datas;
        for (int i = 0; i < datas.size(); i++) {
            if (dateBeforeNow(datas.get(i).getStartTime())) {
                position = i;
            } else {
                break;
            }
        }
        return position;
    }

    public boolean dateBeforeNow(Date date) {
        Date now = new Date(Public.currentTimeMillis());
        return date.before(now);
    }

    public boolean inReplayTime(BroadcastProgram info) {
        // Compares milliseconds since the program started with the channel's replay window in
        // hours. For example, a window of 72 hours allows up to 259200000 ms.
        return Public.currentTimeMillis() - info.getStartTime().getTime() <= activity.getVideoInfo().getChannelInfo().getReplayTime() * 3600 * 1000;
    }

    /**
     * Switches back to live. The callback reloads the player only when the resolved URL differs
     * from what is already playing, which avoids restarting the same stream.
     */
    public void endReplay() {
        liveModel = LiveModel.live;
        activity.resetClarityResources(1, new ClarityAdapter.GetVideoUrlCallBack() {
            @Override
            public void callBack(String url) {
                if (!activity.getVideoPlayer().isPlayingDataSource(url)) {
                    activity.resetData(url, 0);
                }
            }
        });
    }

    /**
     * Starts replay of the span from startTime to endTime. With a null endTime the span is the
     * default two hours, for example start plus 7200 seconds. With an endTime, duration is the gap
     * between the two in whole seconds.
     */
    public void resetUrl(Date startTime, Date endTime, boolean fast) {
        liveModel = fast ? LiveModel.fast_rewind : LiveModel.rewind;
        activity.resetClarityResources(2, null);
        String url = activity.getVideoInfo().getUrl();
        duration = 2 * 60 * 60;
        if (endTime == null) {
            endTime = new Date(startTime.getTime() + duration * 1000);
        } else {
            duration = (int) ((endTime.getTime() - startTime.getTime()) / 1000);
        }
        url = getRePlayTime(url, startTime, endTime);

        // Reads the begin= value up to the next "&". The indexOf on the substring is relative, so
        // startIndex1 is added back to get a position in the full URL.
        int startIndex1 = url.indexOf("begin=");
        String start = url.substring(startIndex1 + 6, url.substring(startIndex1).indexOf("&") + startIndex1);

        int startIndex2 = url.indexOf("end=");
        replayEnd = null;
        // end= may be the last parameter, so the value runs either to the next "&" or to the end
        // of the URL.
        if (url.substring(startIndex2).indexOf("&") > 0) {
            replayEnd = url.substring(startIndex2 + 4, url.substring(startIndex2).indexOf("&") + startIndex2);
        } else {
            replayEnd = url.substring(startIndex2 + 4);
        }

        // Values have the form yyyy-MM-dd-HH:mm:ss, so the text after the last "-" is HH:mm:ss.
        // For example, 20:30:15 gives 20*3600 + 30*60 + 15 = 73815 seconds.
        start = start.substring(start.lastIndexOf("-") + 1);
        replayEnd = replayEnd.substring(replayEnd.lastIndexOf("-") + 1);
        beginSecond = Long.valueOf(start.substring(0, 2)) * 60 * 60
                + Long.valueOf(start.substring(3, 5)) * 60
                + Long.valueOf(start.substring(6));

        activity.resetData(url, duration);

        // Cancels any previous counter so two tasks never increment currentSecond at once.
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        // A fast replay gets no counter, so currentSecond keeps its last value.
        if (!fast) {
            currentSecond = 0;

            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Exceptions are caught and logged because an uncaught exception would end the
                    // Timer thread and stop all later tasks.
                    try {
                        if (activity.getVideoPlayer().isUserSeeking() && activity.getVideoPlayer() == null) {
                            return;
                        }
                        if (activity.getVideoPlayer().isPlaying() && currentSecond < duration) {
                            currentSecond++;
                        }
                    } catch (Exception e) {
                        Log.i("信息", Log.getStackTraceString(e));
                    }
                }
            };
            // Runs immediately and then every 1000 ms on the Timer's own thread. It must not be
            // scheduled after release has cancelled mTimer, because a cancelled Timer rejects new
            // tasks with IllegalStateException.
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }

    /** 播放页关闭时停止计时 */
    public void release() {
        mTimer.cancel();
    }

    /**
     * Restarts playback at the counted position. It moves the begin= time forward by currentSecond
     * seconds while keeping end= unchanged. For example, a begin of ...-20:00:00 with
     * currentSecond 90 becomes ...-20:01:30.
     */
    public void newPositionPlay() {
        String url = activity.getVideoInfo().getUrl();
        String newUrl = url;
        int startIndex1 = url.indexOf("begin=");
        String start = url.substring(startIndex1 + 6, url.substring(startIndex1).indexOf("&") + startIndex1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        try {
            Date d = sdf.parse(start);
            Date newStart = new Date(d.getTime() + currentSecond * 1000);
            // The 19 characters after "begin=" are the yyyy-MM-dd-HH:mm:ss value being replaced.
            // The rest of the URL is appended unchanged.
            newUrl = url.substring(0, startIndex1 + 6) + sdf.format(newStart) + url.substring(startIndex1 + 6 + 19);
        } catch (ParseException e) {
            // On a parse failure newUrl is still the original URL, so the player restarts from the
            // old begin time.
            Toast.makeText(activity, "快进失败", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        activity.getVideoInfo().setUrl(newUrl);

        activity.getVideoPlayer().onReset(false);
        activity.getVideoPlayer().onPlay();
    }

    /**
     * Appends begin and end parameters, using "?" when the URL has no query yet and "&" otherwise.
     * Both times use the same 19-character pattern that resetUrl and newPositionPlay parse.
     */
    private String getRePlayTime(String url, Date startTime, Date endTime) {
        if (url.indexOf("?") == -1) {
            url += "?begin=";
        } else {
            url += "&begin=";
        }
        SimpleDateFormat target = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        url += target.format(startTime);
        url += "&end=";
        url += target.format(endTime);
        return url;
    }

    public int getToday() {
        return today;
    }

    public void addOnRefreshDayListener(OnRefreshListener listener) {
        onRefreshDayListeners.add(listener);
    }

    public void setOnRefreshTodayListener(OnRefreshListener listener) {
        onRefreshTodayListener = listener;
    }

    public LiveModel getLiveModel() {
        return liveModel;
    }

    public String getReplayEnd() {
        return replayEnd;
    }

    public long getBeginSecond() {
        return beginSecond;
    }

    public int getCurrentSecond() {
        return currentSecond;
    }

    public void setCurrentSecond(int second) {
        currentSecond = second;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Wall-clock time of the replay position as HH:mm:ss. A sum past one day wraps once: for
     * example, 86000 + 1000 = 87000 becomes 600, shown as 00:10:00.
     */
    public String getCurrentTime() {
        long time = beginSecond + currentSecond;
        if (time > 60 * 60 * 24) {
            time -= 60 * 60 * 24;
        }
        return new StringBuilder().append(String.format("%02d", time / 60 / 60)).append(":")
                .append(String.format("%02d", time % 3600 / 60)).append(":").append(String.format("%02d", time % 60)).toString();
    }

    /**
     * Inner class, so it reads the outer activity, week, today, replayTime and partProgramAdapter
     * to choose each row's labels.
     */
    public class LiveProgramAdapter extends BaseAdapter {
        private List<BroadcastProgram> datas = new ArrayList<>();

        public void clearDatas(){
            datas.clear();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the program. Callers read datas directly
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, View> tag;
            // Reuses a recycled row only if it carries the tag map of child views. Otherwise it
            // inflates a new row and fills the map once.
            if (convertView == null || (tag = (Map<String, View>) convertView.getTag()) == null) {
                convertView = View.inflate(activity, R.layout.item_live_program, null);
                convertView.findViewById(R.id.padding).setPadding(20, 20, 20, 20);
                tag = new HashMap<String, View>();
                TextView text = (TextView) convertView.findViewById(R.id.time);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
                tag.put("time", text);
                text = (TextView) convertView.findViewById(R.id.title);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
                tag.put("title", text);
                tag.put("living", convertView.findViewById(R.id.living));
                text = (TextView) convertView.findViewById(R.id.state);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30pt);
                tag.put("state", text);
                tag.put("divider", convertView.findViewById(R.id.divider));
                convertView.setTag(tag);
            }
            BroadcastProgram data = datas.get(position);
            // Hides the divider under the last row of the short list only.
            if (this == partProgramAdapter && datas.size() - 1 == position) {
                tag.get("divider").setVisibility(View.INVISIBLE);
            }
            TextView time = ((TextView) tag.get("time"));
            // Every row is first reset to grey text and a visible state label, so recycled views
            // do not keep the highlight from an earlier row.
            time.setTextColor(Color.rgb(126, 126, 126));
            time.setText(data.getTime());
            TextView title = ((TextView) tag.get("title"));
            title.setTextColor(Color.rgb(126, 126, 126));
            title.setText(data.getProgramName());

            tag.get("living").setVisibility(View.GONE);
            TextView state = ((TextView) tag.get("state"));
            state.setVisibility(View.VISIBLE);
            state.setTextColor(Color.rgb(120, 79, 46));
            // Priority order: the program being replayed, then past programs (replay label, hidden
            // when the channel has no replay or the window has passed), then future programs
            // (reserve, or reserved when a logged-in user already booked it).
            if (replayTime != null && replayTime.equals(Public.formatter.format(data.getStartTime()))) { // 正在回看
                if (dateBeforeNow(data.getStartTime())) {
                    state.setText("回看中");
                } else {
                    state.setText("直播中");
                }
            } else if (dateBeforeNow(data.getStartTime())) {
                state.setText("回看");
                if (activity.getVideoInfo().getChannelInfo() != null &&
                        (activity.getVideoInfo().getChannelInfo().getReplayFlag() == 0 || !inReplayTime(data))) { // 不支持回看或者已经超过支持回看的时间
                    state.setVisibility(View.INVISIBLE);
                }
            } else {
                state.setText("预约");
                if (UserManager.getInstance().isLogin()) {
                    ReserveManager mgr = ReserveManager.getInstance();
                    if (mgr != null) {
                        if (mgr.isReserved(activity.getVideoInfo().getSectionId(), data.getChannelId(), Public.formatter.format(data.getStartTime()))) {
                            state.setText("已预约");
                        }
                    }
                }
            }
            // Overrides the label for the on-air row, which is the first row of the short list or,
            // on today's page, the program found by getPlayingLiveProgram. Replay-capable channels
            // offer watch-from-start; others hide the label.
            if (this == partProgramAdapter && position == 0
                    || week == today && getPlayingLiveProgram() == position) { // 正在直播
                tag.get("living").setVisibility(View.VISIBLE);
                if (1 == activity.getVideoInfo().getChannelInfo().getReplayFlag()) {
                    state.setText("从头看");
                } else {
                    state.setVisibility(View.GONE);
                }
                if (replayTime == null) {
                    int color = activity.getResources().getColor(R.color.app_style);
                    time.setTextColor(color);
                    title.setTextColor(color);
                }
                if (replayTime != null && replayTime.equals(Public.formatter.format(data.getStartTime()))) { // 正在回看
                    state.setText("回看中");
                    int color = activity.getResources().getColor(R.color.app_style);
                    time.setTextColor(color);
                    title.setTextColor(color);
                }
            }
            return convertView;
        }
    }

    /**
     * Also handles the short list: callers pass a null parent, and then position indexes
     * partProgramAdapter instead of the selected day.
     */
    public final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BroadcastChannel channelInfo = activity.getVideoInfo().getChannelInfo();
            if (channelInfo == null) {
                return;
            }
            BroadcastProgram info;
            if (parent != null) {
                info = liveProgramAdapters.get(week).datas.get(position);
            } else {
                info = partProgramAdapter.datas.get(position);
            }
            // Past programs lead to replay and future ones to reservation. A past program outside
            // the replay window does nothing.
            if (dateBeforeNow(info.getStartTime())) {
                if (activity.getVideoInfo().getChannelInfo().getReplayFlag() == 0) { // 不支持回看
                    Toast.makeText(activity, "该频道不支持回看！", Toast.LENGTH_SHORT).show();
                } else if (inReplayTime(info)) { // 在可回看范围内
                    if (parent != null) {
                        // For the on-air program the replay ends at the current time, after first
                        // switching back to live.
                        if (week == today && getPlayingLiveProgram() == position) { // 从头看
                            endReplay();
                            resetUrl(info.getStartTime(), new Date(Public.currentTimeMillis()), false);
                        } else { // 回看
                            // Otherwise the replay ends where the next program starts. For the
                            // day's last program it ends at the first program of the next day
                            // index. If the selected day is index 6 or the next day is empty, it
                            // passes null so resetUrl uses two hours.
                            if (position + 1 < liveProgramAdapters.get(week).datas.size()) {
                                resetUrl(info.getStartTime(), liveProgramAdapters.get(week).datas.get(position + 1).getStartTime(), false);
                            } else {
                                if (7 == week + 1 || liveProgramAdapters.get(week + 1).datas.isEmpty()) {
                                    resetUrl(info.getStartTime(), null, false);
                                } else {
                                    resetUrl(info.getStartTime(), liveProgramAdapters.get(week + 1).datas.get(0).getStartTime(), false);
                                }
                            }
                        }
                    } else {
                        if (position == 0) {
                            endReplay();
                            resetUrl(info.getStartTime(), new Date(Public.currentTimeMillis()), false);
                        } else {
                            if (position + 1 < partProgramAdapter.datas.size()) {
                                resetUrl(info.getStartTime(), partProgramAdapter.datas.get(position + 1).getStartTime(), false);
                            } else {
                                // The short list's last row uses the same fallback with today's
                                // next day index.
                                if (7 == today + 1 || liveProgramAdapters.get(today + 1).datas.isEmpty()) {
                                    resetUrl(info.getStartTime(), null, false);
                                } else {
                                    resetUrl(info.getStartTime(), liveProgramAdapters.get(today + 1).datas.get(0).getStartTime(), false);
                                }
                            }
                        }
                    }
                    // Recorded after resetUrl so both lists redraw with this program marked as the
                    // one being replayed.
                    replayTime = Public.formatter.format(info.getStartTime());
                    partProgramAdapter.notifyDataSetChanged();
                    liveProgramAdapters.get(week).notifyDataSetChanged();
                }
            } else { // 预约
                // Reservations need a logged-in user. Without one the login screen opens and
                // nothing is saved.
                UserInfo user = UserManager.getInstance().getLoginedUserInfo();
                if (user == null) {
                    Toast.makeText(activity, "请登录后使用预约功能", Toast.LENGTH_LONG).show();
                    activity.startActivity(new Intent(activity, MyLoginActivity.class));
                } else {
                    ReserveManager mgr = ReserveManager.getInstance();
                    if (mgr != null) {
                        int sectionId = activity.getVideoInfo().getSectionId();
                        int channelId = activity.getVideoInfo().getVideoId();
                        String reserveTime = Public.formatter.format(info.getStartTime());
                        // Acts as a toggle keyed by section, channel and formatted start time:
                        // saves a new reservation, or deletes the existing one.
                        if (!mgr.isReserved(sectionId, channelId, reserveTime)) {
                            ReserveInfo reserveInfo = new ReserveInfo();
                            reserveInfo.setCreatetime(Public.currentTimeMillis());
                            reserveInfo.setReservecontent(info.getProgramName());
                            reserveInfo.setReservetime(reserveTime);
                            reserveInfo.setUserid(user.getId());
                            reserveInfo.setUserthirdid(String.valueOf(user.getThirdId()));
                            reserveInfo.setChannelid(channelId);
                            reserveInfo.setSectionid(sectionId);
                            reserveInfo.setChannelname(activity.getVideoInfo().getChannelInfo().getChannelName());
                            reserveInfo.setChannelimg(activity.getVideoInfo().getChannelInfo().getChannelLogo());
                            mgr.saveReserve(activity, reserveInfo, user, listener);
                        } else {
                            mgr.delete(activity, sectionId, channelId, reserveTime, deleteListener);
                        }
                    }
                }
            }
        }
    };

    // 预约
    private final Listener<Boolean, Void> listener = new Listener<Boolean, Void>() {
        @Override
        public void onCallBack(Boolean status, Void reply) {
            if (status) {
                Toast.makeText(activity, "预约成功！", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, "预约失败！", Toast.LENGTH_LONG).show();
            }
            partProgramAdapter.notifyDataSetChanged();
            liveProgramAdapters.get(week).notifyDataSetChanged();
        }
    };

    // 删除预约
    private final Listener<Boolean, Void> deleteListener = new Listener<Boolean, Void>() {
        @Override
        public void onCallBack(Boolean status, Void reply) {
            if (status) {
                Toast.makeText(activity, "取消预约成功！", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, "取消预约失败！", Toast.LENGTH_LONG).show();
            }
            partProgramAdapter.notifyDataSetChanged();
            liveProgramAdapters.get(week).notifyDataSetChanged();
        }
    };

    /**
     * Receives the day index whose request finished, whether or not any programs were returned.
     */
    public interface OnRefreshListener {
        void refresh(int day);
    }

    /**
     * Playback mode: live stream, replay with the second counter, or fast replay without it.
     */
    public enum LiveModel {
        live, rewind, fast_rewind;
    }

    /**
     * Index is a day index from 0 to 6, matching the positions used by getPrograms.
     */
    public LiveProgramAdapter getLiveProgramAdapter(int week) {
        return liveProgramAdapters.get(week);
    }

    public LiveProgramAdapter getPartProgramAdapter() {
        return partProgramAdapter;
    }

}
