/*
 * Stand-in for the providers' servers of both copies (activation, notices, channel list, EPG, programme grid,
 * logos and streams), which can't be had here. The JVM's HTTP proxy setting (http.proxyHost, http.proxyPort)
 * sends every request of the app to it, whatever address the app names. It keeps its own state: the IDs it
 * handed out, which of them its staff activated, the notices, and its channels with their programmes.
 * A plain HTTP/1.1 server on a socket: the app sends an unencoded '|' in a query, which
 * com.sun.net.httpserver refuses with 400.
 */
package provedor;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class Servidor {

    public static final String CONTATO = "WhatsApp (11) 3000-0000";

    /** Each channel: its name, then the title and synopsis of each programme, in the order they run. */
    private static final String[][] CANAIS = {
        {"101 - GLOBO HD", "Jornal da Manha", "As noticias do dia.", "Novela das Seis", "Um amor no interior.",
            "Futebol ao Vivo", "O classico da rodada."},
        {"102 - SBT HD", "Filme da Tarde", "Uma familia em ferias.", "Show de Premios", "Auditorio e sorteios."},
        {"103 - BAND"},
        {"SEXPRIVE HD"},
    };

    /** What a programme is: when it starts, its title and its synopsis. */
    private static final class Programa {
        final long inicio;
        final String titulo;
        final String sinopse;

        Programa(long inicio, String titulo, String sinopse) {
            this.inicio = inicio;
            this.titulo = titulo;
            this.sinopse = sinopse;
        }
    }

    /** Every request it answered: its path, a space, its User-Agent. */
    public final List<String> pedidos = new CopyOnWriteArrayList<>();

    private final Map<String, List<Programa>> programas = new LinkedHashMap<>();
    private final Set<String> ids = ConcurrentHashMap.newKeySet();
    private final Set<String> ativos = ConcurrentHashMap.newKeySet();
    private final Set<String> fora = ConcurrentHashMap.newKeySet();
    private final Map<String, String> avisosCliente = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private final ServerSocket socket;
    private volatile String aviso = "";
    private volatile long atraso;

    private Servidor(int porta) throws IOException {
        Calendar hora = Calendar.getInstance();
        hora.set(Calendar.MINUTE, 0);
        hora.set(Calendar.SECOND, 0);
        hora.set(Calendar.MILLISECOND, 0);
        hora.add(Calendar.HOUR_OF_DAY, -1);
        for (String[] canal : CANAIS) {
            List<Programa> lista = new ArrayList<>();
            for (int i = 0; canal.length > 1 && i < 8; i++) {
                int p = 1 + 2 * (i % ((canal.length - 1) / 2));
                lista.add(new Programa(hora.getTimeInMillis() + i * 3600000L, canal[p], canal[p + 1]));
            }
            programas.put(canal[0], lista);
        }
        socket = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts the server on this machine's loopback address. */
    public static Servidor iniciar(int porta) throws IOException {
        final Servidor servidor = new Servidor(porta);
        Thread escuta = new Thread(() -> {
            while (true) {
                try {
                    Socket conexao = servidor.socket.accept();
                    new Thread(() -> servidor.atender(conexao)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        escuta.setDaemon(true);
        escuta.start();
        return servidor;
    }

    /** A new ID, not active until the staff activate it. */
    public String novoId() {
        String id;
        do {
            id = String.valueOf(100000 + random.nextInt(900000));
        } while (!ids.add(id));
        return id;
    }

    /** What the staff do once the customer called. */
    public void ativar(String id) {
        ativos.add(id);
    }

    /** The notice every app shows at its start; empty for none. */
    public void aviso(String texto) {
        aviso = texto;
    }

    /** The notice for one customer, shown in the channel menu; empty for none. */
    public void avisoCliente(String id, String texto) {
        avisosCliente.put(id, texto);
    }

    /** Adds a programme to a channel's schedule. */
    public synchronized void programa(String canal, long inicio, String titulo, String sinopse) {
        List<Programa> lista = programas.get(canal);
        int i = 0;
        while (i < lista.size() && lista.get(i).inicio <= inicio) {
            i++;
        }
        lista.add(i, new Programa(inicio, titulo, sinopse));
    }

    /** Makes every answer wait that many milliseconds, as a slow network does; 0 for none. */
    public void atraso(long ms) {
        atraso = ms;
    }

    /** Takes a channel's stream off the air, or puts it back. */
    public void fora(String canal, boolean semSinal) {
        if (semSinal) {
            fora.add(canal);
        } else {
            fora.remove(canal);
        }
    }

    /** Now and next on a channel, with their synopses: "now|next|synopsis|synopsis", or "|||". */
    public synchronized String epg(String canal) {
        List<Programa> lista = programas.get(canal);
        int agora = atual(lista);
        if (agora < 0 || agora + 1 >= lista.size()) {
            return "|||";
        }
        SimpleDateFormat hora = new SimpleDateFormat("HH:mm");
        Programa atual = lista.get(agora);
        Programa proximo = lista.get(agora + 1);
        return hora.format(atual.inicio) + " " + atual.titulo + "|" + hora.format(proximo.inicio) + " " + proximo.titulo
            + "|" + atual.sinopse + "|" + proximo.sinopse;
    }

    /** The channel's programmes from the one on now: "dd/MM HH:mm:ss - Title", joined by '@'. */
    public synchronized String grade(String canal) {
        List<Programa> lista = programas.get(canal);
        List<String> grade = new ArrayList<>();
        SimpleDateFormat hora = new SimpleDateFormat("dd/MM HH:mm:ss");
        for (int i = Math.max(atual(lista), 0); i < lista.size(); i++) {
            grade.add(hora.format(lista.get(i).inicio) + " - " + lista.get(i).titulo);
        }
        return String.join("@", grade);
    }

    private static int atual(List<Programa> lista) {
        int agora = -1;
        while (agora + 1 < lista.size() && lista.get(agora + 1).inicio <= System.currentTimeMillis()) {
            agora++;
        }
        return agora;
    }

    private String lista(String host, Map<String, String> parametros) {
        String id = parametros.get("username");
        if (!ativos.contains(id) || !id.equals(parametros.get("password"))) {
            return "";
        }
        StringBuilder m3u = new StringBuilder("#EXTM3U Albdroid TV\n");
        for (int i = 0; i < CANAIS.length; i++) {
            m3u.append("#EXTINF:-1,").append(CANAIS[i][0]).append("\nhttp://").append(host).append("/live/")
                .append(id).append('/').append(id).append('/').append(i + 1).append(".ts\n");
        }
        return m3u.toString();
    }

    /** A channel by its name as the app sends it, without spaces; null for none. */
    private static String canal(String semEspacos) {
        for (String[] canal : CANAIS) {
            if (canal[0].replace(" ", "").equals(semEspacos)) {
                return canal[0];
            }
        }
        return null;
    }

    private static byte[] logo(String canal) throws IOException {
        BufferedImage imagem = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                imagem.setRGB(x, y, Color.HSBtoRGB((canal.hashCode() & 0xFF) / 255f, 0.7f, 0.8f));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(imagem, "png", png);
        return png.toByteArray();
    }

    /** The stream of /live/ID/ID/N.ts: MPEG-TS packets that carry the channel's number. */
    private byte[] stream(String[] partes) {
        int numero = Integer.parseInt(partes[4].replace(".ts", ""));
        if (!ativos.contains(partes[2]) || numero < 1 || numero > CANAIS.length || fora.contains(CANAIS[numero - 1][0])) {
            return null;
        }
        byte[] pacotes = new byte[188 * 100];
        for (int i = 0; i < pacotes.length; i++) {
            pacotes[i] = (byte) (i % 188 == 0 ? 0x47 : numero);
        }
        return pacotes;
    }

    /** The answer to a request: text, bytes, or null for 404. */
    private Object responder(String host, String caminho, Map<String, String> parametros) throws IOException {
        String canal = canal(parametros.getOrDefault("nome_canal", ""));
        if (caminho.endsWith("/solicitaativacao.php")) {
            return CONTATO + "|" + novoId();
        } else if (caminho.endsWith("/verificacodigoativacao_teste2.php")) {
            String id = parametros.get("codigoativacao");
            return (ativos.contains(id) ? "1" : "0") + "|" + CONTATO + "|" + id;
        } else if (caminho.endsWith("/verificanotificacao.php")) {
            return aviso;
        } else if (caminho.endsWith("/verificanotificacaocliente.php")) {
            return avisosCliente.getOrDefault(parametros.getOrDefault("token", "").split("\\|")[0], "");
        } else if (caminho.equals("/get.php")) {
            return lista(host, parametros);
        } else if (caminho.endsWith("/epg_z3_teste.php") && canal != null) {
            return epg(canal);
        } else if (caminho.endsWith("/get_grade_epg.php") && canal != null) {
            return grade(canal);
        } else if (caminho.endsWith("/epg_z.php") && canal != null) {
            return logo(canal);
        } else if (caminho.startsWith("/logos_menu/")) {
            canal = canal(caminho.substring(12).replace(".png", ""));
            return canal == null ? null : logo(canal);
        } else if (caminho.startsWith("/live/") && caminho.split("/").length == 5) {
            return stream(caminho.split("/"));
        }
        return null;
    }

    private void atender(Socket conexao) {
        try (Socket c = conexao) {
            BufferedReader entrada = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            String alvo = entrada.readLine().split(" ")[1];
            String agente = "";
            for (String cabecalho = entrada.readLine(); cabecalho != null && !cabecalho.isEmpty(); cabecalho = entrada.readLine()) {
                if (cabecalho.toLowerCase().startsWith("user-agent:")) {
                    agente = cabecalho.substring(11).trim();
                }
            }
            String host = "";
            if (alvo.startsWith("http://")) {
                host = alvo.substring(7, alvo.indexOf('/', 7));
                alvo = alvo.substring(alvo.indexOf('/', 7));
            }
            String[] caminho = alvo.split("\\?", 2);
            Map<String, String> parametros = new HashMap<>();
            for (String parametro : caminho.length > 1 ? caminho[1].split("&") : new String[0]) {
                String[] par = parametro.split("=", 2);
                parametros.put(par[0], par.length > 1 ? par[1] : "");
            }
            pedidos.add(caminho[0] + " " + agente);
            Thread.sleep(atraso);
            Object resposta = responder(host, caminho[0], parametros);
            byte[] corpo = resposta instanceof String ? ((String) resposta).getBytes(StandardCharsets.UTF_8)
                : resposta == null ? new byte[0] : (byte[]) resposta;
            String tipo = resposta instanceof String ? "text/plain; charset=UTF-8" : "application/octet-stream";
            OutputStream saida = c.getOutputStream();
            saida.write(("HTTP/1.1 " + (resposta == null ? "404 Not Found" : "200 OK") + "\r\nContent-Type: " + tipo
                + "\r\nContent-Length: " + corpo.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            saida.write(corpo);
        } catch (IOException | InterruptedException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}
