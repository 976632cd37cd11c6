// Búsqueda paginada de los historiales (DTE y request). La URL de resultados está en data-url del div #resultado.
function consultaHistorial(acc) {
  var resultado = document.getElementById('resultado');
  var pagina = document.getElementById('paginaActual');
  var datos = new URLSearchParams({
    fechaInicio: document.getElementById('fechaInicio').value,
    fechaFin: document.getElementById('fechaFin').value,
    paginaActual: pagina ? pagina.value : '1',
    ACC: acc
  });
  fetch(resultado.dataset.url, {method: 'POST', body: datos})
    .then(function (r) { return r.text(); })
    .then(function (html) { resultado.innerHTML = html; })
    .catch(function () { resultado.textContent = 'Error al consultar el historial'; });
}

function buscar() { consultaHistorial('BUSCAR'); }

function cambiarPagina(acc) { consultaHistorial(acc); }
