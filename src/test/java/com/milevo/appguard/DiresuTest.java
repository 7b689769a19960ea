package com.milevo.appguard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The app-guard wrapper over the native stand-in libdiresu.so. */
public class DiresuTest {
    @Test
    public void eachCallReachesTheLibrary() {
        // The invoke calls' results are not checked; each only has to return without an exception.
        Diresu.invokeSu("id -u");
        Diresu.invokeCd();
        Diresu.invokeEd(new byte[] {1, 2});
        Diresu.invokeBp(4);
        Diresu.invokeCb("id", "src", true, false);

        assertEquals(5, Diresu.su("id -u"));
        assertEquals(0, Diresu.cd());
        assertEquals(3, Diresu.ed(new byte[3]));
        assertEquals(42, Diresu.bp(42));
        assertEquals(3, Diresu.cb("id", "src", true, true));
        assertEquals(-1, Diresu.cb(null, "src", true, true));
    }
}
