/*
 * Opens the module chooser with one configured company and checks how each choice sets
 * ConfigModulo.MODULO and closes or keeps the chooser.
 */
package App.Modulos;

import App.Apoio;
import App.Principal.Principal;
import App.Util.ConfigModulo;

import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import static App.Apoio.aguarda;
import static App.Apoio.botao;
import static App.Apoio.fx;
import static org.junit.jupiter.api.Assertions.*;

class ModulosTest {

    @Test
    void escolhaDoModulo() throws Exception {
        Apoio.prepara();
        Apoio.configura(Apoio.empresa(1, "Empresa A", "empresa-teste"));
        Stage chooser = fx(() -> {
            new Modulos().start(new Stage());
            return Modulos.getStage();
        });
        // NF-e only records the module. CT-e also closes the chooser and opens Principal, which
        // appears asynchronously and so is waited for.
        fx(() -> { botao(chooser, "NF-e").fire(); return null; });
        assertEquals(ConfigModulo.Modulo.NFE, ConfigModulo.MODULO);
        assertTrue(chooser.isShowing());
        fx(() -> { botao(chooser, "CT-e").fire(); return null; });
        assertEquals(ConfigModulo.Modulo.CTE, ConfigModulo.MODULO);
        assertFalse(chooser.isShowing());
        aguarda(() -> Principal.getStage() != null && Principal.getStage().isShowing());
    }
}
