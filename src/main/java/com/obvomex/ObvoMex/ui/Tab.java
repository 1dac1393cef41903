/*
 * Holds a tab's title, type, fragment class and that fragment's arguments, and can be written to a
 * Parcel. The class is written by name and found again with Class.forName when the Tab is read
 * back. writeToParcel and createFromParcel must write and read the four values in the same order:
 * title, type, class name, bundle.
 */
package com.obvomex.ObvoMex.ui;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;

/**
 * A tab of a {@link com.obvomex.ObvoMex.ui.fragment.TabHostFragment}: its title, its type, the class of the
 * fragment it shows and that fragment's arguments.
 */
public class Tab implements Parcelable {

    private final String title;
    private final String type;
    private final Class<? extends Fragment> fragmentClazz;
    private final Bundle bundle;

    /**
     * Leaves the type and the fragment arguments null.
     */
    public Tab(String title, Class<? extends Fragment> fragmentClazz) {
        this(title, null, fragmentClazz, null);
    }

    public Tab(String title, String type, Class<? extends Fragment> fragmentClazz, Bundle bundle) {
        this.title = title;
        this.type = type;
        this.fragmentClazz = fragmentClazz;
        this.bundle = bundle;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public Class<? extends Fragment> getFragmentClazz() {
        return fragmentClazz;
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(type);
        // The fragment class must be non-null when the Tab is written, since its name is read
        // here.
        dest.writeString(fragmentClazz.getName());
        dest.writeBundle(bundle);
    }

    /**
     * The cast is unchecked, so a name that resolves to a class that is not a Fragment passes here
     * and fails only later, where the class is used.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Fragment> fragmentClassNamed(String name) {
        try {
            return (Class<? extends Fragment>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A class that cannot be found makes reading the Tab fail instead of yielding a Tab
            // with no fragment.
            throw new IllegalStateException(e);
        }
    }

    public static final Parcelable.Creator<Tab> CREATOR = new Parcelable.Creator<Tab>() {
        @Override
        public Tab createFromParcel(Parcel source) {
            String title = source.readString();
            String type = source.readString();
            Class<? extends Fragment> fragmentClazz = fragmentClassNamed(source.readString());
            // Uses the app's class loader so that app classes stored in the bundle can be read
            // back.
            Bundle bundle = source.readBundle(Tab.class.getClassLoader());
            return new Tab(title, type, fragmentClazz, bundle);
        }

        @Override
        public Tab[] newArray(int size) {
            return new Tab[size];
        }
    };
}
