package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * One open-source library the SDK is built with, and its licence notice. LicensesActivity lists
 * entries by title and shows the notice on a tap.
 */
public class LicenseEntry {

    /**
     * Every entry but one appends this text, so editing it changes all those notices at once; it
     * already contains its own paragraph breaks.
     */
    private static final String APACHE_2 = "Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file "
            + "except in compliance with the License. You may obtain a copy of the License at\n\nhttp://www.apache.org/licenses/LICENSE-2.0\n\n"
            + "Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an "
            + "\"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied. See the License for the specific "
            + "language governing permissions and limitations under the License.";

    /**
     * Used by exactly one entry in the list below.
     */
    private static final String BSD = "Redistribution and use in source and binary forms, with or without modification, are permitted "
            + "provided that the conditions of the BSD License are met. THIS SOFTWARE IS PROVIDED BY THE COPYRIGHT HOLDERS AND CONTRIBUTORS "
            + "\"AS IS\" AND ANY EXPRESS OR IMPLIED WARRANTIES ARE DISCLAIMED.";

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException, while set can still swap an entry because final fixes only
     * the reference. Iteration returns the entries in the order written.
     */
    public static final List<LicenseEntry> entries = Arrays.asList(
            new LicenseEntry("AndroidX", "Copyright The Android Open Source Project\n\n" + APACHE_2),
            new LicenseEntry("Material Components for Android", "Copyright The Android Open Source Project\n\n" + APACHE_2),
            new LicenseEntry("Kotlin and kotlinx.coroutines", "Copyright JetBrains s.r.o. and Kotlin Programming Language contributors\n\n" + APACHE_2),
            new LicenseEntry("Gson", "Copyright Google Inc.\n\n" + APACHE_2),
            new LicenseEntry("OkHttp", "Copyright Square, Inc.\n\n" + APACHE_2),
            new LicenseEntry("Retrofit", "Copyright Square, Inc.\n\n" + APACHE_2),
            new LicenseEntry("Picasso", "Copyright Square, Inc.\n\n" + APACHE_2),
            new LicenseEntry("Volley", "Copyright The Android Open Source Project\n\n" + APACHE_2),
            new LicenseEntry("Lottie for Android", "Copyright Airbnb, Inc.\n\n" + APACHE_2),
            new LicenseEntry("Shimmer for Android", "Copyright Facebook, Inc.\n\n" + BSD),
            new LicenseEntry("SunriseSunsetCalculator", "Copyright Luckycat Labs\n\n" + APACHE_2));

    private final String title;
    private final String message;

    /**
     * Stores both strings as given, with no null or empty check; both fields are final, so an
     * entry never changes after construction.
     */
    public LicenseEntry(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
