package com.wm.security.hw.solrilor;

import static org.junit.jupiter.api.Assertions.*;

import com.solrilor.nfast.hardserver.HardServer;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;

import org.junit.jupiter.api.Test;

class HardwareRSATest {

    @Test
    void cryptGoesThroughTheKeyModuleAndFallsBackToSoftware() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        RSAPrivateKey priv = new RSAPrivateKey((RSAPrivateCrtKey) g.generateKeyPair().getPrivate());
        RSAPublicKey pub = (RSAPublicKey) priv.getPublicKey();
        // Signum 1 reads the bytes as a positive number. It is far smaller than a 1024-bit
        // modulus.
        BigInteger m = new BigInteger(1, "WEBM is awesome".getBytes());
        // The expected value is computed with plain BigInteger, apart from any module.
        BigInteger expected = m.modPow(pub.getPublicExponent(), pub.getModulus());

        // The property points the client at this module's port.
        HardServer module = new HardServer(0).start();
        System.setProperty(Util.HARDSERVER_PORT_PROPERTY, Integer.toString(module.getPort()));
        // Clearing the cached state makes the next call look for the module again, rather than use
        // an earlier result.
        Util.IsConnected = false;
        Util.NextCheck = 0;
        assertEquals(expected, pub.crypt(m));
        assertTrue(Util.IsConnected);
        assertEquals(m, Util.crypt(priv, expected));
        assertEquals(m, priv.crypt(expected));
        // a key without CRT values is refused by the module and done in software
        assertEquals(m, new RSAPrivateKey(priv.getModulus(), priv.getPrivateExponent()).crypt(expected));

        // module down: the software path gives the same result
        module.close();
        try (Socket reserved = new Socket()) {
            // a port that is taken but where nothing listens, so no other server can turn up there
            reserved.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            System.setProperty(Util.HARDSERVER_PORT_PROPERTY, Integer.toString(reserved.getLocalPort()));
            // The cached connection to the closed module is dropped, so it is not reused.
            Util.Connection.close(true);
            Util.IsConnected = false;
            Util.NextCheck = 0;
            assertEquals(expected, pub.crypt(m));
            assertEquals(m, priv.crypt(expected));
            // Nothing listens on the reserved port, so the connection check must fail.
            assertFalse(Util.IsConnected);
        }
    }
}
