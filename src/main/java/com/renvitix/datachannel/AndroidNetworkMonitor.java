/*
 * Tracks Android networks and reports to native code a list of links, plus the active network's
 * availability, metering and connectivity level. initialize registers a ConnectivityManager
 * callback whose events run on the main-looper handler. There they update a map of per-network
 * snapshots and then republish the whole set. The map and the static manager and callback fields
 * are shared state guarded by the class lock. shutdown unregisters and clears them, so initialize
 * can run again afterwards. requestFullSync rebuilds the map from every network the manager lists.
 */
package com.renvitix.datachannel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Observes Android connectivity primitives and mirrors the status to the
 * native link monitor.
 */
public final class AndroidNetworkMonitor {
  /**
   * Link type values passed to native code.
   */
  private interface NiceLinkType {
    /**
     * UNKNOWN is returned only for null capabilities; every transport not matched by
     * getNetworkType becomes OTHER.
     */
    int UNKNOWN = 0;
    int WIFI = 1;
    int CELLULAR = 2;
    int WIRED = 3;
    int LOOPBACK = 4;
    int VPN = 5;
    int OTHER = 6;
  }

  /**
   * Levels rise from local-only to fully validated; FALLBACK_LOCAL, used when no capabilities or
   * snapshot exist, carries the same value 1 as LOCAL.
   */
  private interface Connectivity {
    int LOCAL = 1;
    int FALLBACK_LOCAL = 1;
    int LIMITED = 2;
    int PORTAL = 3;
    int FULL = 4;
  }

  /**
   * Light-weight snapshot of a single link, handed to native code.
   */
  public static final class LinkStatus {
    /**
     * Holds one of the NiceLinkType values, never the -1 placeholder, because publishSnapshot
     * skips those entries.
     */
    public final int type;
    /**
     * Kernel interface index, or -1 when no interface name has been seen or the lookup failed.
     */
    public final int index;
    public final boolean available;
    public final boolean expensive;
    public final boolean constrained;
    /**
     * Interface name when link properties supplied one, otherwise the transport label also held in
     * description.
     */
    public final String identifier;
    public final String description;

    LinkStatus(int type, int index, boolean available, boolean expensive,
               boolean constrained, String identifier, String description) {
      this.type = type;
      this.index = index;
      this.available = available;
      this.expensive = expensive;
      this.constrained = constrained;
      this.identifier = identifier;
      this.description = description;
    }
  }

  /**
   * Callback work and full syncs all run on the main looper, so snapshot updates from different
   * sources run one after another.
   */
  private static final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Keyed by Network; an entry is created on the first non-null capabilities or link properties
   * and removed on onLost or by a full resync.
   */
  private static final HashMap<Network, NetworkSnapshot> trackedNetworks = new HashMap<>();
  /**
   * Non-null means the monitor is registered; initialize uses it as the guard against registering
   * twice.
   */
  private static ConnectivityManager connectivityManager;
  private static ConnectivityManager.NetworkCallback networkCallback;

  private AndroidNetworkMonitor() {}

  /**
   * Starts observing network connectivity changes.
   *
   * Calls may safely come from multiple threads although only the first call
   * will actually create the monitor, subsequent calls will be no-ops.
   */
  public static synchronized void initialize(Context context) {
    // Later calls return here until shutdown or a failed registration sets the field back to null.
    if (connectivityManager != null) {
      return;
    }

    connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null) {
      // The native side is told no backend exists; the field stays null, so a later call tries
      // again.
      nativeSetBackendReady(false);
      return;
    }

    networkCallback = new ConnectivityManager.NetworkCallback() {
      @Override
      public void onAvailable(final Network network) {
        // onAvailable delivers only the Network, so capabilities and link properties are queried
        // here.
        dispatchOnHandler(() -> {
          updateSnapshot(
              network,
              safeNetworkCapabilities(network),
              safeLinkProperties(network));
          publishSnapshot();
        });
      }

      @Override
      public void onLosing(final Network network, final int maxMsToLive) {
        // Not handled.
      }

      @Override
      public void onLost(final Network network) {
        dispatchOnHandler(() -> {
          removeSnapshot(network);
          publishSnapshot();
        });
      }

      @Override
      public void onCapabilitiesChanged(
          final Network network, final NetworkCapabilities capabilities) {
        dispatchOnHandler(() -> {
          // Null link properties leave the interface name and index from earlier updates
          // untouched.
          updateSnapshot(network, capabilities, null);
          publishSnapshot();
        });
      }

      @Override
      public void onLinkPropertiesChanged(
          final Network network, final LinkProperties linkProperties) {
        dispatchOnHandler(() -> {
          // Null capabilities keep earlier capability fields; a network seen only through link
          // properties keeps linkType -1 and stays hidden from native code.
          updateSnapshot(network, null, linkProperties);
          publishSnapshot();
        });
      }
    };

    try {
      // The callback only reports networks that declare the internet capability.
      NetworkRequest request = new NetworkRequest.Builder()
                                   .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                   .build();

      // From API 26 the events are delivered on the handler directly; on older releases
      // dispatchOnHandler posts them there.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        connectivityManager.registerNetworkCallback(request, networkCallback, handler);
      } else {
        connectivityManager.registerNetworkCallback(request, networkCallback);
      }
    } catch (RuntimeException e) {
      // Undoes the partial setup so a later initialize can retry, then passes the failure to the
      // caller.
      nativeSetBackendReady(false);
      connectivityManager = null;
      networkCallback = null;
      throw e;
    }

    nativeSetBackendReady(true);
    // Seeds the map with all current networks and sends one report, so native code gets an initial
    // state before any callback arrives.
    synchronizeTrackedNetworks();
    publishSnapshot();
  }

  /**
   * Stops observing connectivity changes and releases resources.
   */
  public static synchronized void shutdown() {
    // Either field may be null if initialize never ran or failed; the other state is reset
    // regardless.
    if (connectivityManager != null && networkCallback != null) {
      connectivityManager.unregisterNetworkCallback(networkCallback);
    }
    networkCallback = null;
    connectivityManager = null;
    trackedNetworks.clear();
    nativeSetBackendReady(false);
  }

  /**
   * Forces a full refresh of the current link information.
   */
  public static void requestFullSync() {
    // Posting queues the sync behind pending callback work on the main looper instead of running
    // on the caller's thread.
    handler.post(AndroidNetworkMonitor::performFullSync);
  }

  private static void performFullSync() {
    synchronizeTrackedNetworks();
    publishSnapshot();
  }

  private static NetworkCapabilities safeNetworkCapabilities(final Network network) {
    if (connectivityManager == null || network == null) {
      return null;
    }
    try {
      final NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
      // Stores a copy of the capabilities returned by the manager.
      return capabilities != null ? new NetworkCapabilities(capabilities) : null;
    } catch (final SecurityException ignored) {
      // A SecurityException yields null, which callers treat the same as unknown capabilities.
      return null;
    }
  }

  private static LinkProperties safeLinkProperties(final Network network) {
    if (connectivityManager == null || network == null) {
      return null;
    }
    try {
      return connectivityManager.getLinkProperties(network);
    } catch (final SecurityException ignored) {
      return null;
    }
  }

  private static synchronized void synchronizeTrackedNetworks() {
    // Starting from an empty map drops networks that disappeared without an onLost; networks with
    // neither capabilities nor link properties are not added.
    trackedNetworks.clear();
    if (connectivityManager == null) {
      return;
    }

    for (Network network : connectivityManager.getAllNetworks()) {
      NetworkCapabilities capabilities = safeNetworkCapabilities(network);
      LinkProperties linkProperties = safeLinkProperties(network);
      if (capabilities != null || linkProperties != null) {
        updateSnapshot(network, capabilities, linkProperties);
      }
    }
  }

  private static synchronized void publishSnapshot() {
    if (connectivityManager == null) {
      // Without a manager, native code gets no links, unavailable, metered and the fallback level.
      nativeUpdateStatus(new LinkStatus[0], false, true, Connectivity.FALLBACK_LOCAL);
      return;
    }

    final Network activeNetwork = getActiveNetworkCompat();
    // A null or untracked active network is reported as unavailable, metered and FALLBACK_LOCAL.
    final NetworkSnapshot activeSnapshot =
        activeNetwork != null ? trackedNetworks.get(activeNetwork) : null;
    boolean linkAvailable = activeSnapshot != null && activeSnapshot.linkAvailable;
    final boolean linkMetered = activeSnapshot == null || activeSnapshot.linkMetered;
    final int connectivity =
        activeSnapshot != null ? activeSnapshot.connectivity : Connectivity.FALLBACK_LOCAL;

    final List<LinkStatus> statuses = new ArrayList<>();
    for (NetworkSnapshot snapshot : trackedNetworks.values()) {
      // Skip networks whose capabilities have not been seen yet.
      if (snapshot.linkType == -1) {
        continue;
      }
      // Example: a Wi-Fi snapshot whose interface is wlan0 gets identifier "wlan0" and description
      // "wifi"; without link properties both are "wifi".
      final String friendly = snapshot.interfaceName != null ? snapshot.interfaceName
                                                             : snapshot.description;
      statuses.add(new LinkStatus(snapshot.linkType,
                                  snapshot.interfaceIndex,
                                  snapshot.linkAvailable,
                                  snapshot.linkMetered,
                                  snapshot.constrained,
                                  friendly,
                                  snapshot.description));
    }

    // The link array follows HashMap iteration order, which carries no meaning.
    nativeUpdateStatus(statuses.toArray(new LinkStatus[0]),
                       linkAvailable,
                       linkMetered,
                       connectivity);
  }

  private static synchronized void updateSnapshot(final Network network,
                                                  final NetworkCapabilities capabilities,
                                                  final LinkProperties linkProperties) {
    // Returning early avoids creating an entry that would carry no data.
    if (network == null || (capabilities == null && linkProperties == null)) {
      return;
    }

    NetworkSnapshot snapshot = trackedNetworks.get(network);
    if (snapshot == null) {
      snapshot = new NetworkSnapshot();
      trackedNetworks.put(network, snapshot);
    }

    if (capabilities != null) {
      // Example: validated, unmetered Wi-Fi with INTERNET gives available true, metered false,
      // constrained false, type WIFI, description "wifi" and connectivity FULL.
      snapshot.linkAvailable = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
      snapshot.linkMetered = !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
      snapshot.constrained = isConstrained(capabilities);
      snapshot.linkType = getNetworkType(capabilities);
      snapshot.description = defaultIdentifierFor(capabilities);
      snapshot.connectivity = deriveConnectivity(capabilities);
    }
    if (linkProperties != null) {
      final String interfaceName = linkProperties.getInterfaceName();
      // A null or empty name keeps whatever interface data an earlier update stored.
      if (interfaceName != null && !interfaceName.isEmpty()) {
        snapshot.interfaceName = interfaceName;
        // The index is resolved only when a name arrives, not on each publish.
        snapshot.interfaceIndex = resolveInterfaceIndex(interfaceName);
      }
    }
  }

  private static synchronized void removeSnapshot(final Network network) {
    if (network != null) {
      trackedNetworks.remove(network);
    }
  }

  private static void dispatchOnHandler(final Runnable runnable) {
    // Runs inline when already on the main looper, as with API 26 registration; otherwise it posts
    // to keep all map changes on that thread.
    if (Looper.myLooper() == handler.getLooper()) {
      runnable.run();
    } else {
      handler.post(runnable);
    }
  }

  private static Network getActiveNetworkCompat() {
    if (connectivityManager == null) {
      return null;
    }
    return connectivityManager.getActiveNetwork();
  }

  private static final class NetworkSnapshot {
    /**
     * -1 marks a snapshot whose capabilities have not arrived; publishSnapshot leaves such entries
     * out.
     */
    int linkType = -1;
    /**
     * Kept at FALLBACK_LOCAL until capabilities are processed.
     */
    int connectivity = Connectivity.FALLBACK_LOCAL;
    boolean linkAvailable;
    boolean linkMetered;
    boolean constrained;
    int interfaceIndex = -1;
    String interfaceName;
    String description;
  }

  private static boolean isConstrained(final NetworkCapabilities capabilities) {
    if (capabilities == null) {
      return false;
    }
    final boolean captivePortal = capabilities.hasCapability(
        NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
    final boolean notValidated = !capabilities.hasCapability(
        NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    // Example: INTERNET without VALIDATED gives true; VALIDATED without CAPTIVE_PORTAL gives
    // false.
    return captivePortal || notValidated;
  }

  private static int deriveConnectivity(final NetworkCapabilities capabilities) {
    if (capabilities == null) {
      return Connectivity.FALLBACK_LOCAL;
    }
    // Checks run from the strongest level down, so the first match wins; VALIDATED together with
    // CAPTIVE_PORTAL yields FULL.
    if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
      return Connectivity.FULL;
    }
    if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)) {
      return Connectivity.PORTAL;
    }
    if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
      return Connectivity.LIMITED;
    }
    return Connectivity.LOCAL;
  }

  private static String defaultIdentifierFor(final NetworkCapabilities capabilities) {
    if (capabilities == null) {
      return "disconnected";
    }
    // VPN is tested first, so capabilities with both VPN and Wi-Fi transports are labelled "vpn".
    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
      return "vpn";
    }
    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
      return "wifi";
    }
    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
      return "cellular";
    }
    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
      return "ethernet";
    }
    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
      return "bluetooth";
    }
    // The Wi-Fi Aware transport constant exists only from API 26, hence the version check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
      return "wifi-aware";
    }
    return "unknown";
  }

  private static int getNetworkType(final NetworkCapabilities capabilities) {
    if (capabilities == null) {
      return NiceLinkType.UNKNOWN;
    }
    // Uses the same precedence as defaultIdentifierFor; Bluetooth, Wi-Fi Aware and every unmatched
    // transport all map to OTHER.
    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
      return NiceLinkType.VPN;
    }
    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
      return NiceLinkType.WIFI;
    }
    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
      return NiceLinkType.CELLULAR;
    }
    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
      return NiceLinkType.WIRED;
    }
    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
      return NiceLinkType.OTHER;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
      return NiceLinkType.OTHER;
    }
    return NiceLinkType.OTHER;
  }

  private static int resolveInterfaceIndex(final String interfaceName) {
    if (interfaceName == null) {
      return -1;
    }
    try {
      final NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
      // -1 when the name no longer resolves to an interface or the lookup throws.
      return networkInterface != null ? networkInterface.getIndex() : -1;
    } catch (final SocketException ignored) {
      return -1;
    }
  }

  /**
   * Implemented through JNI; called with false when there is no manager or on shutdown, and with
   * true after a successful registration.
   */
  private static native void nativeSetBackendReady(boolean ready);

  /**
   * Receives the tracked links plus the active network's availability, metering and Connectivity
   * value.
   */
  private static native void nativeUpdateStatus(LinkStatus[] links,
                                                boolean linkAvailable,
                                                boolean linkMetered,
                                                int connectivity);
}
