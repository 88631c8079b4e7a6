// Stand-in for the log-upload FTP server ftp.taxi-updates.example (no such server here): a plain
// FTP server on this machine's port 21 (stubs/hosts points the name here) that takes the one login
// it is given, makes folders and stores uploaded files under a root folder where a test can read
// them. Passive mode only; commands it does not know are refused.
package com.syrelio.isr.host;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FtpStandIn implements Closeable {
    private final ServerSocket control;
    private final File root;
    private final String user;
    private final String password;

    public FtpStandIn(File root, String user, String password) throws IOException {
        this.root = root;
        this.user = user;
        this.password = password;
        control = new ServerSocket(21, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "ftp stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void accept() {
        while (!control.isClosed()) {
            try {
                final Socket socket = control.accept();
                new Thread(() -> session(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void session(Socket socket) {
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
            reply(out, "220 ready");
            String name = null;
            boolean loggedIn = false;
            ServerSocket data = null;
            for (String line; (line = in.readLine()) != null; ) {
                int space = line.indexOf(' ');
                String command = (space < 0 ? line : line.substring(0, space)).toUpperCase();
                String argument = space < 0 ? "" : line.substring(space + 1);
                if (command.equals("USER")) {
                    name = argument;
                    reply(out, "331 password please");
                } else if (command.equals("PASS")) {
                    loggedIn = user.equals(name) && password.equals(argument);
                    reply(out, loggedIn ? "230 logged in" : "530 login incorrect");
                } else if (command.equals("QUIT")) {
                    reply(out, "221 bye");
                    return;
                } else if (!loggedIn) {
                    reply(out, "530 not logged in");
                } else if (command.equals("TYPE")) {
                    // The argument is ignored and STOR always stores the bytes exactly as sent,
                    // whereas a standard FTP server converts line endings under TYPE A.
                    reply(out, "200 type set");
                } else if (command.equals("PASV")) {
                    data = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                    int port = data.getLocalPort();
                    reply(out, "227 Entering Passive Mode (127,0,0,1," + (port >> 8) + "," + (port & 0xff) + ")");
                } else if (command.equals("MKD")) {
                    File folder = new File(root, argument);
                    reply(out, folder.mkdirs() || folder.isDirectory() ? "257 \"" + argument + "\" created" : "550 not created");
                } else if (command.equals("STOR") && data != null) {
                    reply(out, "150 sending");
                    try (Socket transfer = data.accept(); InputStream upload = transfer.getInputStream()) {
                        // Paths in MKD and STOR are always taken under root, since no current
                        // folder is kept per session; a standard FTP server resolves relative
                        // paths against the session's current folder.
                        Files.copy(upload, new File(root, argument).toPath(), StandardCopyOption.REPLACE_EXISTING);
                        reply(out, "226 stored");
                    } catch (IOException e) {
                        reply(out, "550 " + e.getMessage());
                    } finally {
                        data.close();
                        data = null;
                    }
                } else {
                    reply(out, "502 not implemented");
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void reply(PrintWriter out, String line) {
        out.print(line + "\r\n");
        out.flush();
    }

    @Override
    public void close() throws IOException {
        control.close();
    }
}
