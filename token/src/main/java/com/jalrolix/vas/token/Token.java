package com.jalrolix.vas.token;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Token is class
 * support token for request
 *
 */
public class Token {

    public Token() {
    }

    /**
     * create Token
     *
     * @param req 
     */
    public static void saveToken(HttpServletRequest req) {
        // Copies the session's "struts.token" into both request and session under "token". If it
        // is null, setAttribute with null removes the attribute instead.
        HttpSession reqSess = req.getSession();
        reqSess.removeAttribute("token");
        req.removeAttribute("token");
        req.setAttribute("token", reqSess.getAttribute("struts.token"));

        reqSess.setAttribute("token", reqSess.getAttribute("struts.token"));
    }

    /**
     * validate token
     *
     * @param req get token in request
     * @return true if the request token matches the session token
     */
    public static boolean isTokenValid(HttpServletRequest req) {
        HttpSession reqSess = req.getSession();
        Object sessAttr = reqSess.getAttribute("token");
        String tokenReq = req.getParameter("token");
        // A missing value on either side fails the check rather than matching.
        if (sessAttr == null || tokenReq == null) {
            return false;
        }
        String tokenSess = sessAttr.toString();
        // The session token is not cleared here, so it keeps matching until replaced.
        if (tokenReq.equals(tokenSess)) {
            return true;
        }
        return false;

    }

    /**
     * reset Token
     *
     * @param req
     */
    public static void resetToken(HttpServletRequest req) {
        //A variável reqSess, recebe a sessão.
        HttpSession reqSess = req.getSession();
        //A variavel request, recebe o token resetado.
        req.setAttribute("token", reqSess.getAttribute("struts.token"));
        //A variavel reqSess, recebe o token resetado.
        reqSess.setAttribute("token", reqSess.getAttribute("struts.token"));
    }
}
