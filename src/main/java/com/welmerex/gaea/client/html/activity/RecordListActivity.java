/*
 * Lists audio recordings in the record data directory, newest first, lets the user tick exactly
 * one row, and returns that row's path as the "value" extra when OK is pressed. onCreate fills
 * records_ through loadRecords before the adapter is built over the same list, so row clicks
 * change the shared RecordInfo objects and then refresh the adapter. Playback keeps one
 * MediaPlayer in player_, and status_ records whether it is stopped, running or paused. start,
 * pause, resume and stop move between these states, and onDestroy releases the player.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.RecordListViewAdappter;
import com.welmerex.gaea.client.common.RecordListViewAdappter.RecordInfo;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * 录音列表：列出 根目录/data/record 下的音频文件，用 MediaPlayer 播放；点行选中，确定时交回选中的路径。
 */
public class RecordListActivity extends Activity {
	/**
	 * When status_ is MEDIA_STOPPED, player_ is null. MEDIA_RUNNING and MEDIA_PAUSED are set only
	 * while a started player is held.
	 */
	public static final int MEDIA_STOPPED = 0;
	public static final int MEDIA_RUNNING = 1;
	public static final int MEDIA_PAUSED = 2;

	/**
	 * Matched against the lower-cased name and must cover the whole name, so "Memo.MP3" qualifies
	 * but "a.mp3.bak" does not.
	 */
	private static final String AUDIO_NAME = ".*\\.(amr|3gp|mp3|wav|aac|m4a)";

	private final ArrayList<RecordInfo> records_ = new ArrayList<RecordInfo>();
	private RecordListViewAdappter adapter_;
	private MediaPlayer player_;
	private int status_ = MEDIA_STOPPED;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GaeaMain.setContext(this);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.record_list);
		findViewById(R.id.record_list_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GaeaMain.removeActivity(RecordListActivity.this);
			}
		});
		// 确定：选中的录音路径作为 "value" 交回
		findViewById(R.id.record_list_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every checked row calls setResult and the last one wins, but the row click
				// handler keeps at most one checked. With nothing checked, no result is set and
				// the caller gets the Activity default, RESULT_CANCELED.
				for (RecordInfo info : records_) {
					if (info.checked)
						setResult(RESULT_OK, new Intent().putExtra("value", info.path));
				}
				GaeaMain.removeActivity(RecordListActivity.this);
			}
		});
		// The adapter is given this same records_ list, so later changes to its entries show after
		// notifyDataSetChanged.
		loadRecords(Utils.getSysDirectory("data/record"));
		adapter_ = new RecordListViewAdappter(this, records_);
		ListView list = (ListView) findViewById(R.id.record_list_view);
		list.setAdapter(adapter_);
		// 点行选中它（单选）
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Sets checked on every row instead of toggling one, so clicking a second row
				// unticks the first, and clicking the same row again leaves it checked.
				for (int i = 0; i < records_.size(); i++)
					records_.get(i).checked = i == position;
				adapter_.notifyDataSetChanged();
			}
		});
		GaeaMain.addActivity(this);
	}

	@Override
	public void onResume() {
		GaeaMain.setContext(this);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Releases any player so that audio does not keep playing after the screen is gone.
		stop();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through GaeaMain.removeActivity, like the back button, and returning true
		// skips the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GaeaMain.removeActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 新的在前；时长取自文件的元数据（秒），读不到为 0 */
	private void loadRecords(String dir) {
		// listFiles returns null when dir is missing or is not a directory, and the list then
		// stays empty.
		File[] files = new File(dir).listFiles();
		if (files == null)
			return;
		// Comparing b before a sorts by descending modification time, so a file stamped 2000 ms
		// comes before one stamped 1000 ms.
		Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
		SimpleDateFormat dateFmt = new SimpleDateFormat("yy-MM-dd", Locale.getDefault());
		SimpleDateFormat timeFmt = new SimpleDateFormat("HH:mm", Locale.getDefault());
		for (File f : files) {
			if (!f.isFile() || !f.getName().toLowerCase(Locale.ROOT).matches(AUDIO_NAME))
				continue;
			RecordInfo info = new RecordInfo();
			info.path = f.getAbsolutePath();
			info.saveDirectory = dir;
			Date d = new Date(f.lastModified());
			info.date = dateFmt.format(d);
			info.time = timeFmt.format(d);
			// Milliseconds divided by 1000 truncate, so 2999 ms gives 2 seconds. An unreadable
			// file gives 0.
			info.totalTime = getDuration(info.path) / 1000;
			records_.add(info);
		}
	}

	private static long getDuration(String path) {
		// The retriever is closed by try-with-resources. Any failure, including a duration string
		// that is not a number, yields 0.
		try (MediaMetadataRetriever mmr = new MediaMetadataRetriever()) {
			mmr.setDataSource(path);
			String ms = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return ms == null ? 0 : Long.parseLong(ms);
		} catch (Exception e) {
			return 0;
		}
	}

	public int getStatus() {
		return status_;
	}

	/** 播放 path（先停掉正在播放的）；loop 为循环播放；失败返回 false */
	public boolean start(String path, boolean loop) {
		// Stopping first ensures that only one player exists at a time.
		stop();
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			mp.setLooping(loop);
			// prepare runs synchronously. If it or setDataSource throws, the new player is
			// released and false is returned, with player_ still null and status MEDIA_STOPPED
			// from the earlier stop.
			mp.prepare();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer p) {
					// When a non-looping clip ends, the player is released and the adapter's
					// playing row is cleared with -1.
					stop();
					adapter_.setPlay(-1);
					adapter_.notifyDataSetChanged();
				}
			});
			mp.start();
		} catch (Exception e) {
			mp.release();
			return false;
		}
		// player_ and status_ are assigned only after start succeeds.
		player_ = mp;
		status_ = MEDIA_RUNNING;
		return true;
	}

	public void pause() {
		if (player_ != null && status_ == MEDIA_RUNNING) {
			player_.pause();
			status_ = MEDIA_PAUSED;
		}
	}

	/**
	 * Only a paused player can resume. Otherwise false is returned and status_ is left unchanged.
	 */
	public boolean resume() {
		if (player_ == null || status_ != MEDIA_PAUSED)
			return false;
		try {
			player_.start();
		} catch (IllegalStateException e) {
			return false;
		}
		status_ = MEDIA_RUNNING;
		return true;
	}

	/**
	 * Safe to call repeatedly, and it always resets status_ even when no player exists.
	 */
	private void stop() {
		if (player_ != null) {
			player_.release();
			player_ = null;
		}
		status_ = MEDIA_STOPPED;
	}
}
