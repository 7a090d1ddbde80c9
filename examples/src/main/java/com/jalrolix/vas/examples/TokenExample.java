/*
 * Serves a one-button form on embedded Jetty. GET stores a random value in the session attribute
 * struts.token, calls Token.saveToken, and writes the request attribute token into a hidden field.
 * POST prints whether Token.isTokenValid accepts the request. The session carries state from the
 * GET to the POST, so a form must be fetched before posting.
 */
package com.jalrolix.vas.examples;

import com.jalrolix.vas.token.Token;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * A form guarded by Token, on embedded Jetty at localhost and the port of the setting token.port.
 */
public class TokenExample extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // as Struts does: a fresh token in the session for each form
        req.getSession().setAttribute("struts.token", UUID.randomUUID().toString());
        // The hidden field below takes the request attribute token. If nothing set it, the page
        // shows null.
        Token.saveToken(req);
        resp.setContentType("text/html");
        resp.getWriter().println("<form method=\"post\"><input type=\"hidden\" name=\"token\" value=\""
                + req.getAttribute("token") + "\"><input type=\"submit\"></form>");
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.setContentType("text/plain");
        resp.getWriter().println(Token.isTokenValid(req) ? "token valid" : "token invalid");
    }

    public static void main(String[] args) throws Exception {
        // Falls back to 8080 when token.port is not set; a value that is not a number throws
        // NumberFormatException.
        int port = Integer.parseInt(System.getProperty("token.port", "8080"));
        // Binds to localhost only, so the form is reachable only from the same machine.
        Server server = new Server(new InetSocketAddress("localhost", port));
        // SESSIONS turns on the session support that getSession in doGet needs.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new TokenExample()), "/");
        server.setHandler(context);
        server.start();
        System.out.println("Token example on http://localhost:" + port + "/");
        // Blocks main until the server stops.
        server.join();
    }
}
