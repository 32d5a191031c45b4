package com.dortalix.swifi;

/**
 * A saved network seen in a scan: its network id with the level, SSID and frequency of the scan
 * result that matched it.
 */
class ScanCandidate {
    final int networkId;
    final int level;
    final String ssid;
    final int frequency;

    ScanCandidate(int networkId, int level, String ssid, int frequency) {
        this.networkId = networkId;
        this.level = level;
        this.ssid = ssid;
        this.frequency = frequency;
    }

    public int getNetworkId() {
        return networkId;
    }

    public int getLevel() {
        return level;
    }

    public String getSsid() {
        return ssid;
    }

    public int getFrequency() {
        return frequency;
    }
}
