/*
 * Drives the main window that sends pending CTe documents and events. On initialize, LoadEvent
 * runs on a daemon thread: it reads the configuration, fills the company combo and checks the
 * certificate by signing a fixed test event. The start button's handler opens the tray stage,
 * takes its labels from the tray loader namespace, checks the server with a HEAD request and
 * starts a polling thread. Each cycle of that thread counts down, fetches the pending lists and
 * sends each item through the shared cteEnvio. Background code reaches the UI only through
 * Platform.runLater, and pararProcessos ends the loop by clearing threadWS.
 */
package App.Principal;

import App.Empresas.Empresas;
import App.Lista.Lista;
import App.Model.CTeModel;
import App.Model.EmpresaModel;
import App.Model.EventoCTeModel;
import App.Tray.Tray;
import App.Util.CarregaXml;
import App.Util.ConfigModulo;
import App.Util.MetodosUtil;

import Gov.certificado.CertificadoException;
import Gov.tortazo.Cte;
import Gov.tortazo.util.CertificadoUtil;
import Gov.tortazo.util.CteException;

import WebService.CTeEnvio;
import WebService.GET;

import java.awt.TrayIcon;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

public class PrincipalController implements Initializable {
    
    /**
     * These paths are resolved against the process working directory, not the classpath, and
     * verificaStatus loads them as file URIs.
     */
    private final String RED = System.getProperty("user.dir") + "/src/Img/red.png";
    private final String GREEN = System.getProperty("user.dir") + "/src/Img/green.png";
    
    /**
     * Both alerts are reused, so each error or notice overwrites the title, header and text of the
     * previous one before showing.
     */
    private final Alert msgErro = new Alert(Alert.AlertType.ERROR);
    private final Alert msgInfo = new Alert(Alert.AlertType.INFORMATION);
    
    /**
     * Single instances are reused on each click; tray.start is called only while Tray.getStage()
     * is null.
     */
    private final Empresas emp = new Empresas();
    private final Lista lista = new Lista();
    private final Tray tray = new Tray();
    /**
     * These controls are not injected from Principal.fxml. They come from the tray loader's
     * namespace, so they stay null until the start handler or verificaStatus has run, and
     * attStatus and attEmProcessamento need them set.
     */
    private ImageView imgStatus;
    private Tooltip ttStatus;
    private Label lblEmProcessamento;
    private Label lblSegundos;
    private Label lblStatus;
    /**
     * Holds the identity of the current polling thread. The loop compares it with
     * Thread.currentThread(), so writing null or a new thread from the FX thread ends the old
     * loop, and volatile makes that write visible to it.
     */
    private volatile Thread threadWS;
    /**
     * In this file the flag is only read, so it stays true.
     */
    private Boolean consultarWS = true;
    private Thread thread;
    
    /**
     * Replaced wholesale by consultaPendencias and read by startWS, both inside the synchronized
     * block on cteEnvio.
     */
    private List<CTeModel> listaCTePendentes = new ArrayList<>();
    private List<EventoCTeModel> listaEventoPendentes = new ArrayList<>();
    /**
     * Shared sender, also used as the lock that keeps two polling threads from sending at once.
     */
    private final CTeEnvio cteEnvio = new CTeEnvio();

    @FXML
    private TextArea taLogAplicacao;
    @FXML
    private Button btnIniciarProcessos;
    @FXML
    private Button btnPararProcessos;
    @FXML
    private Button btnEmpresas;
    @FXML
    private ComboBox<EmpresaModel> cbEmpresa;
    @FXML
    private ImageView imgLoading;

    /**
     * The task runs on a background thread. When call() ends, whatever the outcome, the loading
     * image is hidden and the controls are re-enabled.
     */
    public Task<Void> LoadEvent() {
        return new Task<Void>() {
            @Override
            protected Void call() {
                try { 
                    MetodosUtil.CriaPasta("Config");
                    
                    if(CarregaXml.readConfig()) {
                        // The task runs off the FX thread, so the combo is filled through
                        // runLater.
                        Platform.runLater(() -> popularCbEmpresas());
                        
                        attLog(CarregaXml.empresa.getNome() + "\n");                           
                        attLog("Lendo repositorio de certificados \n");     
                        // Certificate and signing exceptions from here are only logged below; the
                        // finally block still hides the loading image and re-enables the controls.
                        assinarTeste();
                    }
                } catch (NoSuchProviderException | CteException | CertificadoException ex) {
                    Logger.getLogger(PrincipalController.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    Platform.runLater(() -> {imgLoading.setVisible(false); controleComponentes(false);});
                }
                return null;                           
            }
        };
    }
    
    /**
     * Starts the certificate, writes a fixed test event to Config/consulta.xml, then signs it with
     * Cte.assinar. Called from the load task and from mudarEmpresa.
     */
    public void assinarTeste () throws CteException, CertificadoException, NoSuchProviderException {
        CertificadoUtil.iniciaCertificado();
        String FileName = "Config/consulta.xml";
        // try-with-resources closes and flushes the file before it is signed; a write failure is
        // logged and signing still goes ahead if an older file exists.
        try (PrintWriter writer = new PrintWriter(FileName, "UTF-8")) {
            writer.println("<eventoCTe xmlns=\"http://www.portalfiscal.inf.br/cte\" versao=\"3.00\"><infEvento Id=\"ID0000000000000000000000000000000000000000000000000000\"><cOrgao>35</cOrgao><tpAmb>2</tpAmb><CNPJ>00000000000000</CNPJ><chCTe>35000000000000000000000000000000000000000000</chCTe><dhEvento>2018-01-01T01:01:01-03:00</dhEvento><tpEvento>110110</tpEvento><nSeqEvento>01</nSeqEvento><detEvento versaoEvento=\"3.00\"><evCCeCTe><descEvento>Carta de Correcao</descEvento></evCCeCTe></detEvento></infEvento></eventoCTe>");
        } catch (FileNotFoundException | UnsupportedEncodingException ex) {
            attLog("Erro: " + ex.getMessage());
            Logger.getLogger(PrincipalController.class.getName()).log(Level.SEVERE, null, ex);
        }
        

        File f = new File(FileName);

        if (f.exists()) { 
            // The result is compared with one fixed message; any other returned text is logged as
            // a successful authentication.
            if(Cte.assinar(FileName,"eventoCTe").equals("trusted certificate entries are not password-protected")) {
                System.out.println("Problemas com o Certificado Digital");

            } else {
                attLog("Certificado autenticado. \n");
            }  
        }  
        
        
    }
    
    @FXML
    private void abrirEmpresas() {
        try {
            emp.start(new Stage());        
            // The controller is registered with Empresas only after start returns; if start
            // throws, it is not registered and the error alert is shown instead.
            Empresas.setPc(this);
        } catch (Exception e) {
            msgErro.setTitle("Erro Inesperado");
            msgErro.setHeaderText("Não foi possível executar a ação");
            msgErro.setContentText(e.toString());
            msgErro.show();
        }
    }
    
    /**
     * Daemon threads do not keep the JVM alive after the window closes; each call overwrites the
     * thread field.
     */
    public void exec_th(Task<Void> task) {
        thread = new Thread(task);
        thread.setName("ga-a3-task-th-service");
        thread.setDaemon(true);
        thread.start();
    }
    
    @FXML
    private void listaDocumentos() {
        try {
            lista.start(new Stage());
        } catch (Exception e) {
            msgErro.setTitle("Erro Inesperado");
            msgErro.setHeaderText("Não foi possível executar a ação");
            msgErro.setContentText(e.toString());
            msgErro.show();
        }
    }
    
    /**
     * Builds the start button handler. The handler runs on the FX thread and creates a new polling
     * Task on each click.
     */
    private void CriarEvento() {
        EventHandler<ActionEvent> event = (ActionEvent actionEvent) -> {
           
            Task<Void> task = new Task<Void>() {
                @Override
                protected Void call() {
                    
                    // The first countdown lasts one second; later ones use the configured Tempo.
                    int tempo = 1;
            
                    // The first pass waits 1 second. Every later cycle waits the number of seconds
                    // in CarregaXml.Tempo, which is parsed again each cycle, so a non-numeric
                    // value throws and ends the task. The loop ends when consultarWS is false or
                    // when pararProcessos or a new start has replaced threadWS; a cycle already
                    // sending finishes its documents first.
                    while(consultarWS && threadWS == Thread.currentThread()) {
                        attLog("Aguardando inicio do processo... \n");

                        while(tempo != 0 && threadWS == Thread.currentThread()){
                            try {
                                // Copied into an effectively final local because the lambda cannot
                                // capture tempo, which keeps changing.
                                String t = String.valueOf(tempo);
                                System.out.println(t);
                                Platform.runLater(() -> lblSegundos.setText(t));
                                Thread.sleep( 1000 );
                                tempo-- ;
                            } catch (InterruptedException ex) {
                                attLog(ex.getMessage() + "\n");
                            }
                        }   
                        // Leaves before sending when this thread was replaced or released during
                        // the countdown.
                        if(threadWS != Thread.currentThread()) {
                            break;
                        }
                    
                        attStatus("Processando...", "0");
                        attLog("Processando... \n");

                        // A loop stopped while sending ends its cycle before a new loop sends.
                        synchronized(cteEnvio) {
                            startWS();
                        }
                        // Example: with Tempo "30", the next cycle shows 30, 29, … 1 and so waits
                        // about 30 seconds before sending.
                        tempo = Integer.parseInt(CarregaXml.Tempo);
                    }
                    return null;                           
                }      
                
            };
            
            // The stop button becomes visible here, so it stays available even if the
            // configuration or connection check below fails.
            controleComponentes(true);             
            attLog("Iniciando serviços... \n");  
            
            // The configuration is read again on every start, so edits made since loading take
            // effect.
            if(CarregaXml.readConfig()) {
                try {
                    //inicia o sistema na bandeja
                    if(Tray.getStage() == null){
                        tray.start(new Stage());
                    }

                    // Looked up by fx:id in the tray FXML; attStatus and attEmProcessamento depend
                    // on these being set.
                    lblStatus = (Label)Tray.getLoader().getNamespace().get("lblStatus");
                    lblSegundos = (Label)Tray.getLoader().getNamespace().get("lblSegundos");
                    lblEmProcessamento = (Label)Tray.getLoader().getNamespace().get("lblEmProcessamento");
                    
                    // The server is checked once per start, not on every cycle.
                    if(verificaStatus()) {
                        // Replacing threadWS before start makes any earlier loop see that it is no
                        // longer current and exit.
                        threadWS = new Thread(task);                        
                        threadWS.setName("ga-a3-task-ws-service");
                        threadWS.setDaemon(true);
                        threadWS.start(); 
                        attLog("Serviços iniciados. \n");    
                        attLog("------------------- \n");   
                        // Hiding the window fires the onHidden handler in Principal, which shows
                        // the tray balloon.
                        Principal.getStage().hide();
                    } else {
                        attLog("Sem conexão. Não foi possível conectar ao webService.\n");  
                        Tray.addNotificacao("Sem conexão", "Não foi possível conectar ao webService", TrayIcon.MessageType.WARNING); 
                    }                    
                } catch (Exception ex) {
                    attLog(ex.getMessage() + "\n");
                    Tray.addNotificacao("Erro Inesperado", ex.toString(), TrayIcon.MessageType.ERROR);                                                            
                }    
            } else {
                attLog("Erro Inesperado. Falha na leitura das configurações.\n");
                Tray.addNotificacao("Erro Inesperado", "Falha na leitura das configurações.", TrayIcon.MessageType.ERROR);                                                            
            }
        };
        
        btnIniciarProcessos.setOnAction(event);
    }
    
    /**
     * Runs one cycle on the polling thread while holding the cteEnvio lock. It fetches the pending
     * lists, sends every CTe, then every event, and finally resets the status text.
     */
    private void startWS() {
        try {
            attStatus("Consultando pendências...", null);
            attLog("Consultando pendências... \n");                    
            consultaPendencias();     
            attLog(listaCTePendentes.size() + " CTe encontrado. \n");           
            attLog(listaEventoPendentes.size() + " Evento encontrado. \n");
            attLog("Iniciando Envios... \n");                   
            attStatus("Iniciando Envios...", null);

            //begin: Envio dos CTes            
            listaCTePendentes.forEach((c) -> {
                // Each document has its own try, so a failure is logged and the remaining
                // documents are still sent.
                try {
                    attEmProcessamento("Em processamento: CTe " + c.getNumeroFiscal());
                    cteEnvio.envio(this,c);
                    // Reached only after a successful send; after a failure the label keeps
                    // showing the failed document.
                    attEmProcessamento("Em processamento:    -");
                } catch (CteException ex) {
                    attLog("Erro no envio do CT-e: " + ex.getMessage() + "\n");
                } catch (Exception ex) {
                    attLog("Erro no envio do CT-e: " + ex.getMessage() + "\n");
                }
            });

            //begin: Envio dos Eventos
            listaEventoPendentes.forEach((e) -> {
                try {
                    attEmProcessamento("Em processamento: Evento de " + e.getTipo().name());
                    cteEnvio.enviarEvento(this,e);
                    attEmProcessamento("Em processamento:    -");
                } catch (Exception ex) {
                    attLog("Erro no envio do evento: " + ex.getMessage() + "\n");
                } 
            });

            //end: Envio dos Eventos
            attStatus("Aguardando \n inicio do processo... \n", null);   

        } catch (Exception ex) {
            attLog("Erro ao iniciar consultas: " + ex.getMessage());            
        }  
    }
    
    /**
     * Sends a HEAD request to ConfigModulo.getSVR() + "status" and returns true only for HTTP 200.
     * It is called from the button handler, so it runs on the FX application thread.
     */
    private boolean verificaStatus() {
        // Like the tray labels, these come from the tray loader namespace, so the tray stage must
        // exist first.
        imgStatus = (ImageView)Tray.getLoader().getNamespace().get("imgStatus");
        ttStatus = (Tooltip)Tray.getLoader().getNamespace().get("ttStatus");
        
        InputStream input = null;
        try {
            URL url = new URL(ConfigModulo.getSVR() + "status");
            System.out.println("Tentando conectar á : " + url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("HEAD");
            int responseCode = connection.getResponseCode();          
            // Only 200 counts as connected; for example, a 204 or a redirect code sets the red
            // icon and returns false.
            if (responseCode != HttpURLConnection.HTTP_OK) { 
                Platform.runLater(() -> {
                    imgStatus.setImage(new Image(new File(RED).toURI().toString()));
                    ttStatus.setText("Desconectado.");
                });
               return false;
            } 
        } catch (IOException ex) {            
            // An unreachable host or refused connection ends up here and is treated the same as a
            // non-200 reply.
            System.out.println("Sistema OFFLINE: " + ex.getMessage());
            Platform.runLater(() -> {
                imgStatus.setImage(new Image(new File(RED).toURI().toString()));
                ttStatus.setText("Desconectado.");
            });
            return false;
        }
        
        Platform.runLater(() -> {
            imgStatus.setImage(new Image(new File(GREEN).toURI().toString()));
            ttStatus.setText("Conectado.");
        });
        return true;
    }
      
    private void consultaPendencias() {
        try {
            // The lists are replaced each cycle. If either call throws, both are emptied, so
            // nothing from the earlier cycle is sent again.
            listaCTePendentes = GET.getListaCTe(0);
            listaEventoPendentes = GET.getListaEvento(0);
        } catch (Exception e) {
            listaCTePendentes = new ArrayList<>();
            listaEventoPendentes = new ArrayList<>();
            System.out.println(e.getMessage());
        }    
    }
     
    @FXML
    private void pararProcessos() {
        attLog("Finalizando serviços... \n");        
        Tray.getStage().close();
        // The loop thread is released only if it was started and is still running: it sees that it
        // is no longer threadWS and ends at its next check, after any cycle it is sending. The tray
        // stage is closed first.
        if(threadWS != null && threadWS.isAlive()){
            threadWS = null;
        }             
        controleComponentes(false);
        attLog("Serviços finalizados. \n");  
    }
        
    @FXML
    private void appParaBandeja() {
        try {
            // The stop button's visibility serves as the "services running" flag, so the window
            // can be hidden only while polling is active.
            if(btnPararProcessos.isVisible()) {
                Principal.getStage().hide();
            } else {
                msgInfo.setTitle("Atenção!");
                msgInfo.setHeaderText("Processos não iniciados");
                msgInfo.setContentText("Inicie os processos antes de minimizar a aplicação.");            
                msgInfo.show();                 
            }           
        } catch (Exception ex) {
            Logger.getLogger(PrincipalController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }   

    /**
     * Safe to call from any thread: it appends directly on the FX thread and otherwise posts the
     * append, which keeps messages in call order.
     */
    public void attLog(String message) {   
        if(Platform.isFxApplicationThread()){
            taLogAplicacao.appendText(message);                        
        } else {
            Platform.runLater(() -> {
                 taLogAplicacao.appendText(message);
            });               
        }        
    }
    
    /**
     * A null or empty sec leaves the countdown label unchanged. Any "lbl_erro" is removed on every
     * update.
     */
    private void attStatus(String msg, String sec) {
        Platform.runLater(() -> {
            lblStatus.getStyleClass().remove("lbl_erro");
            lblStatus.setText(msg);          
            if(sec != null && !sec.equals("")) {
                lblSegundos.setText(sec); 
            }           
        });
    }
    
    /**
     * Always posted through runLater because it is called from the polling thread.
     */
    private void attEmProcessamento(String msg) {
        Platform.runLater(() -> {
            lblEmProcessamento.setText(msg);       
        });
    }
    
    /**
     * With true, the UI switches to running mode: stop is shown and start, companies and combo are
     * disabled. With false, it switches back.
     */
    private void controleComponentes(boolean b) {
        btnPararProcessos.setVisible(b);
        btnIniciarProcessos.setDisable(b);
        btnEmpresas.setDisable(b);
        cbEmpresa.setDisable(b);
    }
    
    @FXML
    private void limparLog() {
        taLogAplicacao.clear();
    }
    
    @FXML
    private void mudarEmpresa() {
        try {
            // A null selection keeps the current company, but the log is still cleared, the
            // configuration saved and the certificate checked again.
            if(cbEmpresa.getSelectionModel().getSelectedItem() != null) {
                CarregaXml.empresa = cbEmpresa.getSelectionModel().getSelectedItem();
            }  
            
            limparLog();
            attLog(CarregaXml.empresa.getNome() + "\n");
            attLog("Lendo repositorio de certificados \n");
            // Saved before assinarTeste, so the new company is stored even if the certificate
            // check throws.
            CarregaXml.saveConfig();
            assinarTeste();
            
        } catch (CteException | CertificadoException | NoSuchProviderException e) {
            msgErro.setTitle("Erro Inesperado");
            msgErro.setHeaderText("Erro ao iniciar a aplicação");
            msgErro.setContentText(e.toString());
            msgErro.show();
        }
    }
    
    /**
     * Must run on the FX thread; the current company is selected by matching it against the loaded
     * list.
     */
    public void popularCbEmpresas() {
        cbEmpresa.setItems(FXCollections.observableArrayList(CarregaXml.empresas));
        cbEmpresa.getSelectionModel().select(CarregaXml.empresa);
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            // Controls stay disabled until the finally block of LoadEvent re-enables them; the
            // stop button is hidden explicitly because controleComponentes(true) makes it visible.
            controleComponentes(true);
            btnPararProcessos.setVisible(false);
            exec_th(LoadEvent());
            // The start handler is installed right away, while loading runs in the background,
            // without waiting for LoadEvent to finish.
            CriarEvento();
        } catch (Exception e) {
            msgErro.setTitle("Erro Inesperado");
            msgErro.setHeaderText("Erro ao iniciar a aplicação");
            msgErro.setContentText(e.toString());
            msgErro.show();
        }
    }
    
}
