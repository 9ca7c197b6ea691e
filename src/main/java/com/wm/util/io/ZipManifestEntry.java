package com.wm.util.io;

/**
 * One entry of a zip manifest (see com.wm.util.ZipManifestEntry).
 */
class ZipManifestEntry extends com.wm.util.ZipManifestEntry
{
}
