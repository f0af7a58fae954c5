/*
 * Starts the importer's py4j gateway in process and talks to it over a raw socket. It checks that
 * a serialize call returns a Java-serialized MediaItem array as Base64 after a three-character
 * reply prefix, and that input that is not JSON still gets a reply with that prefix.
 */
package com.selsaria.tci.core.data.pojo;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;

/**
 * The importer gateway that main starts answers py4j calls with serialized blobs.
 */
public class TCIDBSerializablesTest {

    private static String call(Socket socket, BufferedReader in, String method, String argument) throws Exception {
        OutputStream out = socket.getOutputStream();
        // One py4j call command, newline separated: c, the entry point target t, the method name,
        // the argument as a string prefixed with s, and e to end it; the answer is read as a
        // single line.
        out.write(("c\nt\n" + method + "\ns" + argument + "\ne\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        return in.readLine();
    }

    @Test
    public void gatewayAnswersSerializeCalls() throws Exception {
        TCIDBSerializables.main(new String[0]);
        try (Socket socket = new Socket("127.0.0.1", 25333)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));

            String reply = call(socket, in, "serializeMediaItem", "[{\"title\":\"Castle\",\"url\":\"castle.jpg\"}]");
            assertEquals("!yj", reply.substring(0, 3));
            byte[] blob = Base64.getDecoder().decode(reply.substring(3));
            TCIDBSerializables.MediaItem[] items = (TCIDBSerializables.MediaItem[])
                    new ObjectInputStream(new ByteArrayInputStream(blob)).readObject();
            assertEquals("Castle", items[0].title);
            assertEquals("castle.jpg", items[0].url);

            assertEquals("!yj", call(socket, in, "serializeSource", "not json"));
        } finally {
            // Shutting down in finally frees port 25333 for later runs.
            TCIDBSerializables.gatewayServer.shutdown();
        }
    }
}
