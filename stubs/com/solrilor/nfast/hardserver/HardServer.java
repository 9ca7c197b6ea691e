/*
 * Stand-in for the key module (HSM) and the "hardserver" in front of it, a device these machines
 * lack. A loopback TCP server that reads the frames NFConnection sends, decodes them with the
 * project's own marshall classes and answers NewClient, ExistingClient, NoOp and the two immediate
 * RSA commands, computing the RSA results with java.math. Every other command gets the status
 * UnknownCommand.
 *
 * Start: java -cp ... com.solrilor.nfast.hardserver.HardServer [port]
 * (port defaults to the system property NFAST_SERVER_PORT, else 9000; 0 picks a free port).
 */
package com.solrilor.nfast.hardserver;

import com.solrilor.nfast.marshall.M_Bignum;
import com.solrilor.nfast.marshall.M_ClientID;
import com.solrilor.nfast.marshall.M_Cmd;
import com.solrilor.nfast.marshall.M_Cmd_Args_RSAImmedSignDecrypt;
import com.solrilor.nfast.marshall.M_Cmd_Args_RSAImmedVerifyEncrypt;
import com.solrilor.nfast.marshall.M_Cmd_Reply_NewClient;
import com.solrilor.nfast.marshall.M_Cmd_Reply_RSAImmedSignDecrypt;
import com.solrilor.nfast.marshall.M_Command;
import com.solrilor.nfast.marshall.M_Reply;
import com.solrilor.nfast.marshall.M_Status;
import com.solrilor.nfast.marshall.M_Tag;
import com.solrilor.nfast.marshall.MarshallContext;
import com.solrilor.nfast.marshall.UnmarshallContext;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;

public class HardServer implements Runnable {

    private final ServerSocket server;

    /** Listens on 127.0.0.1 at the port; 0 picks a free one (see getPort). */
    public HardServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Accepts connections on a daemon thread. */
    public HardServer start() {
        Thread t = new Thread(this, "HardServer");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void close() throws IOException {
        server.close();
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "HardServer connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** Reads frames (a little-endian length word that counts itself, then the payload) and answers each. */
    private void serve(Socket s) {
        try (Socket sock = s) {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            byte[] len = new byte[4];
            while (true) {
                in.readFully(len);
                int n = (len[0] & 0xff) | (len[1] & 0xff) << 8 | (len[2] & 0xff) << 16 | (len[3] & 0xff) << 24;
                byte[] payload = new byte[n - 4];
                in.readFully(payload);
                MarshallContext ctx = new MarshallContext();
                ctx.stuffWord(0);
                answer(payload).marshall(ctx);
                ctx.pushWordAtPos(ctx.getPos(), 0);
                out.write(ctx.getBytes());
                out.flush();
            }
        } catch (Exception e) {
            // connection closed by the client
        }
    }

    /** The reply to one command: same cmd and tag, status and body by cmd. */
    static M_Reply answer(byte[] payload) throws Exception {
        M_Reply r = new M_Reply();
        UnmarshallContext head = new UnmarshallContext(payload);
        r.cmd = head.pullWord();
        r.tag = new M_Tag(head);
        M_Command c;
        try {
            c = new M_Command(new UnmarshallContext(payload));
        } catch (Exception e) {
            r.status = M_Status.UnknownCommand;
            return r;
        }
        switch ((int) c.cmd) {
        case M_Cmd.NewClient:
            M_Cmd_Reply_NewClient nc = new M_Cmd_Reply_NewClient();
            nc.client = new M_ClientID();
            nc.client.value = new byte[20];
            new SecureRandom().nextBytes(nc.client.value);
            r.reply = nc;
            break;
        case M_Cmd.ExistingClient:
        case M_Cmd.NoOp:
            break;
        case M_Cmd.RSAImmedVerifyEncrypt: {
            M_Cmd_Args_RSAImmedVerifyEncrypt a = (M_Cmd_Args_RSAImmedVerifyEncrypt) c.args;
            r.reply = result(a.m.value.modPow(a.k_e.value, a.k_n.value));
            break;
        }
        case M_Cmd.RSAImmedSignDecrypt: {
            M_Cmd_Args_RSAImmedSignDecrypt a = (M_Cmd_Args_RSAImmedSignDecrypt) c.args;
            BigInteger p = a.k_p.value, q = a.k_q.value;
            if (p.signum() == 0 || q.signum() == 0) {
                r.status = M_Status.InvalidParameter;
                break;
            }
            BigInteger m1 = a.m.value.modPow(a.k_dmp1.value, p);
            BigInteger m2 = a.m.value.modPow(a.k_dmq1.value, q);
            BigInteger h = a.k_iqmp.value.multiply(m1.subtract(m2)).mod(p);
            r.reply = result(m2.add(h.multiply(q)));
            break;
        }
        default:
            r.status = M_Status.UnknownCommand;
        }
        return r;
    }

    private static M_Cmd_Reply_RSAImmedSignDecrypt result(BigInteger v) {
        M_Cmd_Reply_RSAImmedSignDecrypt rep = new M_Cmd_Reply_RSAImmedSignDecrypt();
        rep.r = new M_Bignum(v);
        return rep;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("NFAST_SERVER_PORT", 9000).intValue();
        HardServer hs = new HardServer(port);
        System.out.println("key module stand-in listening on 127.0.0.1:" + hs.getPort());
        hs.run();
    }
}
