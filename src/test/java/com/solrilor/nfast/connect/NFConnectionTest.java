/*
 * Starts a HardServer module and opens an NFConnection to its port. It checks that one RSA
 * verify-encrypt command comes back with the right tag and result. It also checks that a command
 * too large to send raises CommandTooBig and that closing the connection still works afterward.
 */
package com.solrilor.nfast.connect;

import static org.junit.jupiter.api.Assertions.*;

import com.solrilor.nfast.hardserver.HardServer;
import com.solrilor.nfast.marshall.M_Bignum;
import com.solrilor.nfast.marshall.M_Cmd;
import com.solrilor.nfast.marshall.M_Cmd_Args_RSAImmedVerifyEncrypt;
import com.solrilor.nfast.marshall.M_Cmd_Reply_RSAImmedSignDecrypt;
import com.solrilor.nfast.marshall.M_Command;
import com.solrilor.nfast.marshall.M_Reply;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class NFConnectionTest {

    /**
     * Builds an RSAImmedVerifyEncrypt command carrying message m, exponent e and modulus n as
     * bignums; callers set the tag themselves.
     */
    private static M_Command verifyEncrypt(BigInteger m, BigInteger e, BigInteger n) {
        M_Command c = new M_Command();
        c.cmd = M_Cmd.RSAImmedVerifyEncrypt;
        M_Cmd_Args_RSAImmedVerifyEncrypt args = new M_Cmd_Args_RSAImmedVerifyEncrypt();
        args.m = new M_Bignum(m);
        args.k_e = new M_Bignum(e);
        args.k_n = new M_Bignum(n);
        c.args = args;
        return c;
    }

    @Test
    void transactsAndSurvivesATooBigCommand() throws Exception {
        HardServer module = new HardServer(0).start();
        try {
            NFConnection conn = new NFConnection(NFConnection.flags_ForceClientID, "127.0.0.1", module.getPort());
            assertNotNull(conn.getClient());
            M_Command c = verifyEncrypt(BigInteger.valueOf(42), BigInteger.valueOf(3), BigInteger.valueOf(1000003));
            // Tag 7 is set so that the reply can be checked to carry the same tag back.
            c.tag.value = 7;
            M_Reply r = conn.transact(c);
            assertEquals(0, r.status);
            assertEquals(7, r.tag.value);
            // The result is m to the power e mod n: 42 cubed is 74088, which is below the modulus
            // 1000003, so it comes back unreduced.
            assertEquals(BigInteger.valueOf(74088), ((M_Cmd_Reply_RSAImmedSignDecrypt) r.reply).r.value);

            // One shifted left by 72000 bits needs 72001 bits, just over 9000 bytes, and three
            // such operands go into the command below.
            BigInteger huge = BigInteger.ONE.shiftLeft(9000 * 8);
            assertThrows(CommandTooBig.class, () -> conn.transact(verifyEncrypt(huge, huge, huge)));
            conn.close(false); // the unsent command is not left outstanding
        } finally {
            module.close();
        }
    }
}
