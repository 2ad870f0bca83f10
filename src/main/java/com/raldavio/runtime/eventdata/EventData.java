/*
 * Collects the data of one event: a summary string, up to 20 typed parameters, flags marking its
 * kind, optional revenue and crash details, and a UI scene built from the current screen. Callers
 * build it by chaining setters that each return this. setValue and setParameter turn arbitrary
 * objects into strings, longs, doubles or booleans, and fall back to the runtime's identifier for
 * other objects. setUIScene maps several user-action and store types onto a UIScene of rectangles
 * and touch points sized from the screen. writeTo and the DataInputStream constructor form a
 * versioned binary round trip of the summary, parameters, flags and revenue, and must keep the
 * same field order; the UI scene, the exception fields and the property-history flag are not part
 * of it.
 */
package com.raldavio.runtime.eventdata;

import android.graphics.Rect;
import android.util.Pair;

import com.raldavio.api.InAppProduct;
import com.raldavio.api.Market;
import com.raldavio.api.UserActionWindow;
import com.raldavio.api.UserInputAction;
import com.raldavio.api.UserLaunchAction;
import com.raldavio.api.UserNotificationAction;
import com.raldavio.api.UserTouchAction;
import com.raldavio.api.runtime.RuntimeHolder;
import com.raldavio.runtime.integrations.RuntimeImpl;
import com.raldavio.runtime.network.LogEntry;
import com.raldavio.runtime.network.ParamValue;
import com.raldavio.runtime.probes.NameCheck;
import com.raldavio.runtime.util.ScreenUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class EventData {

	/**
	 * Set by setValue, which setCrash also calls; it stays null until then, and writeTo writes it
	 * behind a presence flag.
	 */
	public String summary;
	public boolean keepPropertyHistory;
	public UIScene uiScene;
	public String revenueCurrency;
	public long revenueMicros;
	public boolean isOutcome;
	public boolean isProperty;
	public boolean isUserActive;
	public boolean isInstall;
	public boolean isCrash;
	public boolean isFatalCrash;
	public boolean isScreenView;

	public Throwable exception;
	/**
	 * Filled by setCrash from the runtime before the summary is set; it is held only in memory and
	 * never serialized.
	 */
	public Pair<Throwable, StackTraceElement> exceptionRootLocation;

	/**
	 * Holds at most 20 entries, because setParam stops adding once that size is reached.
	 */
	public Map<String, ParamValue> paramsMap = new HashMap<String, ParamValue>();

	public EventData() {

	}

	/**
	 * Reads the layout written by writeTo in the same order, and rejects a leading int other than
	 * 1 with an IOException. Parameters go through setParam, so a name that fails NameCheck throws
	 * a RuntimeException here as well.
	 */
	public EventData(DataInputStream dis) throws IOException {
		if (dis.readInt() != 1) {
			throw new IOException();
		}

		boolean hasString = dis.readBoolean();
		if (hasString) {
			summary = dis.readUTF();
		}

		int paramCount = dis.readInt();
		for (int i = 0; i < paramCount; i++) {
			String name = dis.readUTF();
			int ptId = dis.readInt();
			// Type ids 0 to 3 match writeTo: string, long, double, boolean. Any other id stores
			// nothing and reads no value.
			switch (ptId) {
			case 0:
				setParam(name, ParamValue.stringValue(dis.readUTF()));
				break;
			case 1:
				setParam(name, ParamValue.longValue(dis.readLong()));
				break;
			case 2:
				setParam(name, ParamValue.doubleValue(dis.readDouble()));
				break;
			case 3:
				setParam(name, ParamValue.booleanValue(dis.readBoolean()));
				break;
			default:
				break;
			}
		}

		// The flags follow in a fixed order. keepPropertyHistory, uiScene and exception are not in
		// the stream, so they keep their defaults.
		isProperty = dis.readBoolean();
		isUserActive = dis.readBoolean();
		isInstall = dis.readBoolean();
		isScreenView = dis.readBoolean();

		isOutcome = dis.readBoolean();

		boolean hasRevenueCurrency = dis.readBoolean();
		if (hasRevenueCurrency) {
			revenueCurrency = dis.readUTF();
		}
		revenueMicros = dis.readLong();
		isCrash = dis.readBoolean();
		isFatalCrash = dis.readBoolean();
	}

	/**
	 * A null value or an empty CharSequence leaves summary unchanged. Enums, boxed numbers,
	 * Character and Boolean use toString, so 42 becomes "42". Any other object uses the runtime's
	 * identifier, but only when that identifier is non-null.
	 */
	public EventData setValue(Object value) {

		if (value != null) {
			if (value instanceof CharSequence) {
				CharSequence cs = (CharSequence) value;
				if (cs.length() > 0) {
					summary = value.toString();
				}
			} else if (value instanceof Enum<?>) {
				Enum<?> enm = (Enum<?>) value;
				summary = enm.toString();
			} else if (value instanceof Integer) {
				summary = value.toString();
			} else if (value instanceof Short) {
				summary = value.toString();
			} else if (value instanceof Byte) {
				summary = value.toString();
			} else if (value instanceof Character) {
				summary = value.toString();
			} else if (value instanceof Long) {
				summary = value.toString();
			} else if (value instanceof Float) {
				summary = value.toString();
			} else if (value instanceof Double) {
				summary = value.toString();
			} else if (value instanceof Boolean) {
				summary = value.toString();
			} else {
				CharSequence s = RuntimeHolder.get().getIdentifier(value);
				if (s != null) {
					summary = s.toString();
				}
			}
		}

		return this;
	}

	/**
	 * Follows the same dispatch as setValue but keeps the type. Integral types and Character widen
	 * to a long, so 'A' stores 65, and Float widens to a double. A null value, empty text or a
	 * null identifier adds nothing.
	 */
	public EventData setParameter(String parameterName, Object parameterValue) {

		if (parameterValue != null) {
			if (parameterValue instanceof CharSequence) {
				CharSequence cs = (CharSequence) parameterValue;
				if (cs.length() > 0) {
					setParam(parameterName, ParamValue.stringValue(parameterValue.toString()));
				}
			} else if (parameterValue instanceof Enum<?>) {
				Enum<?> enm = (Enum<?>) parameterValue;
				setParam(parameterName, ParamValue.stringValue(enm.toString()));
			} else if (parameterValue instanceof Integer) {
				setParam(parameterName, ParamValue.longValue(((Integer) parameterValue).longValue()));
			} else if (parameterValue instanceof Short) {
				setParam(parameterName, ParamValue.longValue(((Short) parameterValue).longValue()));
			} else if (parameterValue instanceof Byte) {
				setParam(parameterName, ParamValue.longValue(((Byte) parameterValue).longValue()));
			} else if (parameterValue instanceof Character) {
				setParam(parameterName, ParamValue.longValue(((Character) parameterValue).charValue()));
			} else if (parameterValue instanceof Long) {
				setParam(parameterName, ParamValue.longValue(((Long) parameterValue)));
			} else if (parameterValue instanceof Float) {
				setParam(parameterName, ParamValue.doubleValue(((Float) parameterValue).doubleValue()));
			} else if (parameterValue instanceof Double) {
				setParam(parameterName, ParamValue.doubleValue(((Double) parameterValue)));
			} else if (parameterValue instanceof Boolean) {
				setParam(parameterName, ParamValue.booleanValue(((Boolean) parameterValue)));
			} else {
				CharSequence s = RuntimeHolder.get().getIdentifier(parameterValue);
				if (s != null) {
					setParam(parameterName, ParamValue.stringValue(s.toString()));
				}
			}
		}

		return this;
	}

	/**
	 * Once 20 entries exist, every call returns without change, including one that would replace
	 * an existing name. Below that limit, an invalid name throws, and a repeated valid name
	 * replaces the earlier value without growing the map.
	 */
	private void setParam(String parameterName, ParamValue parameterValue) {
		if (paramsMap.size() < 20) {
			if (NameCheck.checkParameterName(parameterName)) {
				paramsMap.put(parameterName, parameterValue);
			} else {
				throw new RuntimeException("Invalid parameter name " + parameterName);
			}
		}
	}

	/**
	 * keepPropertyHistory is kept only in memory, because writeTo does not write it.
	 */
	public EventData setIsProperty(boolean isProperty, boolean keepPropertyHistory) {
		this.isProperty = isProperty;
		this.keepPropertyHistory = keepPropertyHistory;
		return this;
	}

	public EventData setIsUserActive(boolean isUserActive) {
		this.isUserActive = isUserActive;
		return this;
	}

	public EventData setIsScreenView(boolean isScreenView) {
		this.isScreenView = isScreenView;
		return this;
	}

	/**
	 * The summary comes from setValue, which sends a Throwable on to the runtime identifier
	 * branch.
	 */
	public EventData setCrash(Throwable t, boolean fatal) {
		this.exception = t;
		this.isFatalCrash = fatal;
		isCrash = true;
		exceptionRootLocation = RuntimeImpl.get().getExceptionRootLocation(t);
		setValue(t);
		return this;
	}

	/**
	 * The currency is copied to a String. A null currency stores none, and writeTo then writes
	 * only its false flag.
	 */
	public EventData setOutcome(long revenueMicros, CharSequence currency) {
		isOutcome = true;
		this.revenueMicros = revenueMicros;
		this.revenueCurrency = currency == null ? null : currency.toString();
		return this;
	}

	/**
	 * Only sets isOutcome; the revenue fields keep their current values.
	 */
	public EventData setOutcome(boolean success) {
		isOutcome = true;
		return this;
	}

	public EventData setIsInstall(boolean isInstall) {
		this.isInstall = isInstall;
		return this;
	}

	/**
	 * Types are checked in this order. A null or unrecognized value leaves uiScene unchanged.
	 */
	public EventData setUIScene(Object value) {
		if (value instanceof UIScene) {
			uiScene = (UIScene) value;
		} else if (value instanceof UserNotificationAction) {
			uiScene = createUIScene((UserNotificationAction) value);
		} else if (value instanceof UserTouchAction) {
			uiScene = createUIScene((UserTouchAction) value);
		} else if (value instanceof UserInputAction) {
			uiScene = createUIScene((UserInputAction) value);
		} else if (value instanceof UserLaunchAction) {
			uiScene = createUIScene((UserLaunchAction) value);
		} else if (value instanceof InAppProduct) {
			uiScene = createUIScene((InAppProduct) value);
		} else if (value instanceof Market) {
			uiScene = createUIScene((Market) value);
		}
		return this;
	}

	/**
	 * Draws a full-screen backdrop labelled with the market package and a centered square button
	 * whose half-side is a tenth of the screen width. On a 1080x1920 screen this gives cw 108, a
	 * center of (540,960) and cr (432,852,648,1068). The touch starts and ends at the center.
	 */
	private UIScene createUIScene(InAppProduct value) {
		Rect ir = ScreenUtil.getScreenRect();
		int cw = ir.width() / 10;
		int cx = ir.width() / 2;
		int cy = ir.height() / 2;
		Rect cr = new Rect(cx - cw, cy - cw, cx + cw, cy + cw);

		UISceneWidget[] widgets = new UISceneWidget[2];

		widgets[0] = new UISceneWidget(ir, false, value.getMarket().getPackageName(), true);
		widgets[1] = new UISceneWidget(cr, true, "Purchase " + RuntimeHolder.get().getIdentifier(value), false);

		return new UIScene(ir.width(), ir.height(), 0, RuntimeHolder.get().isWatchDevice(), false, false, cx, cy, cx, cy, widgets);
	}

	/**
	 * Uses the same layout as the product scene, but labels the button with the app name.
	 */
	private UIScene createUIScene(Market value) {
		Rect ir = ScreenUtil.getScreenRect();
		int cw = ir.width() / 10;
		int cx = ir.width() / 2;
		int cy = ir.height() / 2;
		Rect cr = new Rect(cx - cw, cy - cw, cx + cw, cy + cw);

		UISceneWidget[] widgets = new UISceneWidget[2];

		widgets[0] = new UISceneWidget(ir, false, value.getPackageName(), true);
		widgets[1] = new UISceneWidget(cr, true, "Install " + RuntimeHolder.get().getAppName(), false);

		return new UIScene(ir.width(), ir.height(), 0, RuntimeHolder.get().isWatchDevice(), false, false, cx, cy, cx, cy, widgets);
	}

	/**
	 * Builds a single widget, the centered square of the product scene, labelled with the
	 * activity's text.
	 */
	private UIScene createUIScene(UserLaunchAction value) {
		Rect ir = ScreenUtil.getScreenRect();
		int cw = ir.width() / 10;
		int cx = ir.width() / 2;
		int cy = ir.height() / 2;
		Rect cr = new Rect(cx - cw, cy - cw, cx + cw, cy + cw);

		UISceneWidget[] widgets = new UISceneWidget[1];
		widgets[0] = new UISceneWidget(cr, true, RuntimeHolder.get().getViewText(value.getActivity()), false);

		return new UIScene(ir.width(), ir.height(), 0, RuntimeHolder.get().isWatchDevice(), false, false, cx, cy, cx, cy, widgets);
	}

	/**
	 * Builds a key-input scene with no touch point (all zeros) and with the IME height included.
	 * pressedBackKey and pressedKey are complementary, so exactly one of them is true.
	 */
	private UIScene createUIScene(UserInputAction value) {
		Rect ir = ScreenUtil.getScreenRect();
		Rect ar = ScreenUtil.getScreenRect(value.getActivity());
		Rect wr = ScreenUtil.getScreenRect(value.getWindow());

		UISceneWidget[] widgets = new UISceneWidget[2];
		widgets[0] = new UISceneWidget(ar, false, RuntimeHolder.get().getViewText(value.getActivity()), true);
		// An activity window gets no second widget; the null slot is dropped by the UIScene
		// constructor.
		widgets[1] = value.getWindow().getType() == UserActionWindow.ACTIVITY_TYPE ? null : new UISceneWidget(wr, true, RuntimeHolder.get().getViewText(value.getWindow()), true);

		return new UIScene(ir.width(), ir.height(), RuntimeHolder.get().getIMEHeight(), RuntimeHolder.get().isWatchDevice(), value.isBackKey(), !value.isBackKey(), 0, 0, 0, 0, widgets);
	}

	/**
	 * Touch coordinates from the action are offset by the window's left and top edges. With a
	 * window at (0,200) and x1,y1 of (50,30), the scene's first touch point is (50,230).
	 */
	private UIScene createUIScene(UserTouchAction value) {
		Rect ir = ScreenUtil.getScreenRect();
		Rect ar = ScreenUtil.getScreenRect(value.getActivity());
		Rect wr = ScreenUtil.getScreenRect(value.getWindow());
		Rect cr = ScreenUtil.getScreenRect(value.getWidget());

		UISceneWidget[] widgets = new UISceneWidget[3];
		widgets[0] = new UISceneWidget(ar, false, RuntimeHolder.get().getViewText(value.getActivity()), true);
		widgets[1] = value.getWindow().getType() == UserActionWindow.ACTIVITY_TYPE ? null : new UISceneWidget(wr, true, RuntimeHolder.get().getViewText(value.getWindow()), true);
		widgets[2] = new UISceneWidget(cr, true, RuntimeHolder.get().getViewText(value.getWidget()), false);

		return new UIScene(ir.width(), ir.height(), RuntimeHolder.get().getIMEHeight(), RuntimeHolder.get().isWatchDevice(), false, false, wr.left + value.getX1(), wr.top + value.getY1(), wr.left
				+ value.getX2(), wr.top + value.getY2(), widgets);
	}

	/**
	 * Builds a notification banner: a strip across the top of the screen, a tenth of its height
	 * tall, touched at its center. On a 1080x1920 screen cr is (0,0,1080,192) and the touch point
	 * is (540,96).
	 */
	private UIScene createUIScene(UserNotificationAction value) {
		Rect ir = ScreenUtil.getScreenRect();
		Rect cr = new Rect(0, 0, ir.right, ir.height() / 10);

		UISceneWidget[] widgets = new UISceneWidget[1];
		widgets[0] = new UISceneWidget(cr, true, RuntimeHolder.get().getViewText(value), false);

		return new UIScene(ir.width(), ir.height(), 0, RuntimeHolder.get().isWatchDevice(), false, false, cr.width() / 2, cr.height() / 2, cr.width() / 2, cr.height() / 2, widgets);
	}

	/**
	 * Renders through LogEntry's JSON form; a JSONException yields the text "invalid" instead of
	 * propagating.
	 */
	@Override
	public String toString() {
		try {
			return new LogEntry(this).toJsonObject().toString();
		} catch (JSONException e) {
			return "invalid";
		}
	}

	/**
	 * The binary layout is the version int 1, then the summary flag and text, then the parameter
	 * count, then the name, type id and value of each entry, then the flags, the optional
	 * currency, the revenue and the crash flags. The constructor reads it back in this order.
	 * DataOutputStream.writeUTF throws UTFDataFormatException for any string over 65535 encoded
	 * bytes.
	 */
	public void writeTo(DataOutputStream dos) throws IOException {
		dos.writeInt(1);

		dos.writeBoolean(summary != null);
		if (summary != null) {
			dos.writeUTF(summary);
		}

		dos.writeInt(paramsMap.size());

		for (Map.Entry<String, ParamValue> entry : paramsMap.entrySet()) {
			dos.writeUTF(entry.getKey());
			ParamValue pv = entry.getValue();
			// The first non-null field decides the type id, checked in the order string, long,
			// double, boolean.
			if (pv.stringValue != null) {
				dos.writeInt(0);
				dos.writeUTF(pv.stringValue);
			} else if (pv.longValue != null) {
				dos.writeInt(1);
				dos.writeLong(pv.longValue);
			} else if (pv.doubleValue != null) {
				dos.writeInt(2);
				dos.writeDouble(pv.doubleValue);
			} else if (pv.booleanValue != null) {
				dos.writeInt(3);
				dos.writeBoolean(pv.booleanValue);
			}
		}

		dos.writeBoolean(isProperty);
		dos.writeBoolean(isUserActive);
		dos.writeBoolean(isInstall);
		dos.writeBoolean(isScreenView);

		dos.writeBoolean(isOutcome);
		dos.writeBoolean(revenueCurrency != null);
		if (revenueCurrency != null) {
			dos.writeUTF(revenueCurrency);
		}
		dos.writeLong(revenueMicros);
		dos.writeBoolean(isCrash);
		dos.writeBoolean(isFatalCrash);
	}
}
