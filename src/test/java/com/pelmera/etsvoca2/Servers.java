package com.pelmera.etsvoca2;

import java.io.File;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import local.standin.StandIns;

/** Runs the stand-in servers for one test, the media server on a folder of its own; frees the ports after. */
final class Servers extends ExternalResource {
    private final TemporaryFolder media = new TemporaryFolder();

    File media() {
        return media.getRoot();
    }

    @Override
    protected void before() throws Throwable {
        media.create();
        StandIns.start(media.getRoot());
    }

    @Override
    protected void after() {
        StandIns.stop();
        media.delete();
    }
}
