package com.pelvorix.android.pop;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Starts Debian's servers on loopback for the file system tests, and stops what it started. */
final class LoopbackServers {
    private final List<Process> started = new ArrayList<>();
    private final List<String> children = new ArrayList<>();

    /** Runs a command to its end; its output is returned. */
    static String run(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + " failed: " + out);
        }
        return out;
    }

    /** Starts a server process; it is stopped by stop(). */
    Process start(File log, String... command) throws IOException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        started.add(p);
        return p;
    }

    /** Also stops, by its id, each process whose command line names this text (helpers a server spawned). */
    void stopChildrenNaming(String text) {
        children.add(text);
    }

    /** Waits (up to a minute) until something accepts connections on the loopback port. */
    static void awaitPort(int port) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", port), 1000);
                return;
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
        throw new AssertionError("nothing listens on port " + port);
    }

    /** Waits (up to a minute) until nothing accepts connections on the loopback port. */
    static void awaitPortFree(int port) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", port), 1000);
                Thread.sleep(200);
            } catch (IOException e) {
                return;
            }
        }
        throw new AssertionError("port " + port + " stays in use");
    }

    /** Stops what was started, with the helpers it spawned; those that outlast a TERM are killed. */
    void stop() throws InterruptedException {
        List<ProcessHandle> all = new ArrayList<>();
        for (Process p : started) {
            p.toHandle().descendants().forEach(all::add);
            all.add(p.toHandle());
        }
        for (String text : children) {
            File[] procs = new File("/proc").listFiles();
            for (File proc : procs == null ? new File[0] : procs) {
                try {
                    String cmd = new String(Files.readAllBytes(new File(proc, "cmdline").toPath()), StandardCharsets.UTF_8);
                    if (cmd.contains(text)) {
                        ProcessHandle.of(Long.parseLong(proc.getName())).ifPresent(all::add);
                    }
                } catch (IOException | NumberFormatException e) {
                    // not a process, or it ended
                }
            }
        }
        all.forEach(ProcessHandle::destroy);
        long end = System.currentTimeMillis() + 15_000;
        for (ProcessHandle h : all) {
            while (h.isAlive() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            if (h.isAlive()) {
                h.destroyForcibly();
            }
        }
        started.clear();
        children.clear();
    }

    /**
     * Samba on 127.0.0.1:445 with one share, "share", on dir/share, open to user fsuser with
     * password "secret". minProtocol NT1 lets it speak SMB1; SMB2_02 makes it speak SMB2 only.
     * moreShares are further share sections of its smb.conf.
     */
    File startSamba(File dir, String minProtocol, String... moreShares) throws IOException, InterruptedException {
        File share = new File(dir, "share");
        for (String d : new String[]{"share", "private", "lock", "state", "cache", "pid", "log"}) {
            new File(dir, d).mkdirs();
        }
        share.setWritable(true, false);
        for (File f = share; f != null && !f.getPath().equals("/tmp"); f = f.getParentFile()) {
            f.setExecutable(true, false); // the share's user reaches it
        }
        File conf = new File(dir, "smb.conf");
        String d = dir.getAbsolutePath();
        Files.write(conf.toPath(), ("[global]\n"
                + "server role = standalone server\ninterfaces = lo\nbind interfaces only = yes\n"
                + "smb ports = 445\ndisable netbios = yes\nload printers = no\nprinting = bsd\n"
                + "printcap name = /dev/null\ndisable spoolss = yes\n"
                + "server min protocol = " + minProtocol + "\n"
                + "private dir = " + d + "/private\nlock directory = " + d + "/lock\n"
                + "state directory = " + d + "/state\ncache directory = " + d + "/cache\n"
                + "pid directory = " + d + "/pid\nncalrpc dir = " + d + "/ncalrpc\n"
                + "passdb backend = tdbsam:" + d + "/private/passdb.tdb\nlog file = " + d + "/log/log\n"
                + "[share]\npath = " + share.getAbsolutePath() + "\nread only = no\n"
                + "create mask = 0666\ndirectory mask = 0777\n" + String.join("", moreShares)).getBytes(StandardCharsets.UTF_8));
        try {
            run("id", "fsuser");
        } catch (IOException e) {
            run("useradd", "-M", "-s", "/usr/sbin/nologin", "fsuser");
        }
        Process p = new ProcessBuilder("smbpasswd", "-c", conf.getPath(), "-a", "-s", "fsuser").redirectErrorStream(true).start();
        p.getOutputStream().write("secret\nsecret\n".getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().close();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("smbpasswd failed");
        }
        awaitPortFree(445);
        start(new File(dir, "smbd.out"), "smbd", "-F", "--debug-stdout", "-s", conf.getPath());
        stopChildrenNaming(conf.getPath());
        awaitPort(445);
        return share;
    }

    /** A free loopback port. */
    static int freePort() throws IOException {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** pyftpdlib serving dir on a loopback port to user ftpuser, password "secret"; the port. */
    int startFtp(File dir) throws IOException, InterruptedException {
        return startFtp(dir, freePort());
    }

    /** The same on a given port, as a server that restarts. */
    int startFtp(File dir, int port) throws IOException, InterruptedException {
        start(new File(dir.getParentFile(), "ftpd.out"), "/usr/bin/python3", "-m", "pyftpdlib", "-i", "127.0.0.1",
                "-p", String.valueOf(port), "-w", "-d", dir.getPath(), "-u", "ftpuser", "-P", "secret");
        awaitPort(port);
        return port;
    }
    /**
     * Apache with mod_dav serving dir/dav at "/dav/" on a loopback port, behind a Basic login
     * for davuser, password "secret"; the port.
     */
    int startWebDav(File dir) throws IOException, InterruptedException {
        File share = new File(dir, "dav");
        share.mkdirs();
        share.setWritable(true, false); // Apache writes as www-data
        for (File f = share; f != null && !f.getPath().equals("/tmp"); f = f.getParentFile()) {
            f.setExecutable(true, false);
        }
        run("htpasswd", "-cb", new File(dir, "users").getPath(), "davuser", "secret");
        int port = freePort();
        String d = dir.getAbsolutePath();
        String modules = "/usr/lib/apache2/modules/mod_";
        StringBuilder conf = new StringBuilder();
        for (String m : new String[]{"mpm_prefork", "authn_core", "authn_file", "auth_basic", "authz_core", "authz_user", "dav", "dav_fs"}) {
            conf.append("LoadModule ").append(m).append("_module ").append(modules).append(m).append(".so\n");
        }
        conf.append("ServerName 127.0.0.1\nListen 127.0.0.1:").append(port).append("\nUser www-data\nGroup www-data\n")
                .append("PidFile ").append(d).append("/httpd.pid\nErrorLog ").append(d).append("/error.log\n")
                .append("DavLockDB ").append(d).append("/lock/DavLock\nDocumentRoot ").append(d).append("\n")
                .append("<Directory ").append(share.getAbsolutePath())
                .append(">\nDav On\nAuthType Basic\nAuthName dav\nAuthUserFile ").append(d)
                .append("/users\nRequire valid-user\n</Directory>\n");
        File lock = new File(dir, "lock");
        lock.mkdirs();
        lock.setWritable(true, false);
        File confFile = new File(dir, "httpd.conf");
        Files.write(confFile.toPath(), conf.toString().getBytes(StandardCharsets.UTF_8));
        start(new File(dir, "httpd.out"), "apache2", "-X", "-f", confFile.getPath());
        awaitPort(port);
        return port;
    }
}
