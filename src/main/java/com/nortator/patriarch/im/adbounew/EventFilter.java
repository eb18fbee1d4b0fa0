/*
 * Drops any event that is older than the newest one already seen for the same event type and
 * publisher account. A single shared instance keeps the latest publish time for each (type,
 * account) key in timeFilter across calls. A later call can therefore reject events older than
 * ones passed in earlier. KeyModel supplies the equals and hashCode that let that pair act as a
 * map key, and it treats a null account as a value of its own.
 */
package com.nortator.patriarch.im.adbounew;

import com.netease.nimlib.sdk.event.model.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventFilter {

	private Map<KeyModel, Long> timeFilter = new HashMap<>();


	private EventFilter() {}


	private static class Instance {
		/**
		 * The holder class is loaded, and the instance created, on the first call to getInstance.
		 */
		private static EventFilter  instance = new EventFilter();
	}


	public static EventFilter getInstance() {
		return Instance.instance;
	}


	/**
	 * 过滤掉老旧的事件
	 */
	public List<Event> filterOlderEvent(List<Event> eventList) {
		// Null or empty input returns null rather than an empty list, so callers must check for
		// null.
		if (eventList == null || eventList.isEmpty()) {
			return null;
		}

		List<Event> filterEventList = new ArrayList<>();
		Iterator<Event> it = eventList.iterator();
		while (it.hasNext()) {
			Event e = it.next();
			KeyModel km = new KeyModel(e.getEventType(), e.getPublisherAccount());
			long eventTime = e.getPublishTime();

			// An event passes when its key is new or its time is equal or newer. For example, with
			// 100 stored, an event at 90 is dropped, while one at 100 or 120 passes and becomes
			// the stored time.
			if (timeFilter.containsKey(km) && eventTime < timeFilter.get(km)) {

			} else {
				timeFilter.put(km, eventTime);
				filterEventList.add(e);
			}
		}

		return filterEventList;
	}

	private static class KeyModel {
		public KeyModel(int eventType, String accId) {
			this.eventType = eventType;
			this.id = accId;
		}

		private String id = "";

		private int eventType;

		@Override
		public int hashCode() {
			if (id == null) {
				return eventType;
			}

			// For example, type 1 with id "a" (hash 97) gives 1 + 97 × 32 = 3105.
			return eventType + id.hashCode() * 32;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof KeyModel)) {
				return false;
			}

			KeyModel km = (KeyModel) obj;
			if (eventType != km.eventType) {
				return false;
			}

			if (id == null) {
				return km.id == null ? true : false;
			}

			return id.equals(km.id);
		}

	}
}
