/*
 * Rebuilds PNSApp objects for its CREATOR by reading the three strings in the order writeToParcel
 * wrote them, and supplies typed arrays. It sets package-private fields directly.
 */
package cn.evledex.pns.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PNSApp 跨进程传递时的反序列化
 */
final class PNSAppCreator implements Parcelable.Creator {
	public PNSApp parseApp(Parcel source) {
		PNSApp app = new PNSApp();
		app.appId = source.readString();
		app.pkgName = source.readString();
		app.uid = source.readString();
		return app;
	}

	public PNSApp[] newAppArray(int size) {
		return new PNSApp[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return parseApp(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newAppArray(size);
	}
}
