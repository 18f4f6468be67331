// Stand-in for the unserved com.danikula:videocache: written from this app's callers; only the members they use.
package com.danikula.videocache.file;

/**
 * Names the file a url is cached under, inside the cache directory.
 */
public interface FileNameGenerator {

    String generate(String url);
}
