package com.valralor.radio;

import android.text.format.Time;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ShowTime implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	protected Time start, end;
	
	public ShowTime() {
		start = new Time("Pacific/Auckland");
		end = new Time("Pacific/Auckland");
	}
	
	/**
	 * Shares the start and end Time objects rather than copying them, so changes made through one
	 * copy are seen by the other.
	 */
	public ShowTime(ShowTime in) {
		start = in.start;
		end = in.end;
	}
	
	/**
	 * Only the day, hour, minute and second are written. readObject must read them in the same
	 * order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		try {
			out.writeInt(start.monthDay);
			out.writeInt(start.hour);
			out.writeInt(start.minute);
			out.writeInt(start.second);
			out.writeInt(end.monthDay);
			out.writeInt(end.hour);
			out.writeInt(end.minute);
			out.writeInt(end.second);
		} catch(Exception e) {
			if (e instanceof IOException) throw (IOException)e;
		}
	}
	
	private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
		start = new Time("Pacific/Auckland");
		start.monthDay = in.readInt();
		start.hour = in.readInt();
		start.minute = in.readInt();
		start.second = in.readInt();
		end = new Time("Pacific/Auckland");
		end.monthDay = in.readInt();
		end.hour = in.readInt();
		end.minute = in.readInt();
		end.second = in.readInt();
	}
	
	/**
	 * monthDay holds the weekday plus one, for example "3" becomes 4 and "7" becomes 1.
	 */
	public void setStartDay(String day) { // 0=sunday ... 6=saturday, 7 is treated as sunday
		int d = Integer.valueOf(day);
		if (d == 7) d = 0;
		start.monthDay = d + 1;
	}
	
	public void setEndDay(String day) {
		int d = Integer.valueOf(day);
		if (d == 7) d = 0;
		end.monthDay = d + 1;
	}
	
	/**
	 * The value is HHMM, for example "1430" gives hour 14 and minute 30.
	 */
	public void setStartTime(String time) {
		int t = Integer.valueOf(time);
		start.hour = (int)Math.floor(t / 100);
		start.minute = t % 100;
		start.second = 0;
	}
	
	public void setEndTime(String time) {
		int t = Integer.valueOf(time);
		end.hour = (int)Math.floor(t / 100);
		end.minute = t % 100;
		end.second = 0;
	}

	// the day of the week is stored in monthDay so times can be compared within a week
	private Time getNow() {
		// A slot that wraps past the end of the week gets 7 days added to its end, for example
		// start 7, end 1 becomes end 8. This changes the stored end once, since start is no longer
		// greater afterwards.
		if (start.monthDay > end.monthDay) end.monthDay += 7;
		
		Time timeInNZ = new Time("Pacific/Auckland");
		timeInNZ.setToNow();
		
		Time now = new Time("Pacific/Auckland");
		now.hour = timeInNZ.hour;
		now.second = timeInNZ.second;
		now.minute = timeInNZ.minute;
		now.monthDay = timeInNZ.weekDay + 1;
		// In a slot that wraps past the end of the week, a day before its start is in the next
		// week: Saturday 22:00 to Sunday 02:00 is 7 to 8, and Sunday 01:00 is 8, not 1.
		if (end.monthDay > 7 && now.monthDay < start.monthDay) now.monthDay += 7;
		
		return now;
	}
	
	public long isNow() { // returning -1 indicates not on air at the moment, otherwise time left in milliseconds
		Time now = getNow();
		boolean r = !now.before(start) && !now.after(end);
		// The extra minute makes the end minute count as on air. For example, at 14:59:30 with an
		// end of 15:00, it returns 30,000 + 60,000 = 90,000 ms.
		return r ? end.toMillis(false) - now.toMillis(false) + 60000 : -1;
	}
	
	@Override
	public String toString() {
		return "" + start.format("%d %H:%M") + " - " + end.format("%d %H:%M");
	}
}
