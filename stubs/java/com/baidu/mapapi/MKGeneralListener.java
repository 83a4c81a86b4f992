// Stand-in for the Baidu map SDK's general listener type, handed to BMapManager.init. The stand-in
// map checks no key and has no network state to report, so it calls nothing on it.
package com.baidu.mapapi;

public interface MKGeneralListener {
}
